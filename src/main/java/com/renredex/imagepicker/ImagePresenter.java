package com.renredex.imagepicker;

import android.widget.ImageView;

/** Draws a local picture into a grid cell of the given size. */
public interface ImagePresenter {
    /**
     * Called per cell. itemSize is the size the picture is drawn at.
     */
    void onPresentImage(ImageView imageView, String imagePath, int itemSize);
}
