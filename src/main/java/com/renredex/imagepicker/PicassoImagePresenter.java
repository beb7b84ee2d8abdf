/*
 * Loads a local image file into an ImageView through Picasso, center-cropped to a square three
 * quarters of the item size, with a placeholder shown until it loads.
 */
package com.renredex.imagepicker;

import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;

public class PicassoImagePresenter implements ImagePresenter {
    @Override public void onPresentImage(ImageView imageView, String imagePath, int itemSize) {
        RequestCreator requestCreator = Picasso.with(imageView.getContext()).load(new File(imagePath)).centerCrop();
        // Integer division runs before the multiply, so itemSize 100 gives 25*3 = 75 pixels per
        // side and 10 gives 2*3 = 6; centerCrop above needs this target size.
        requestCreator.resize(itemSize / 4 * 3, itemSize / 4 * 3).placeholder(R.drawable.default_img).into(imageView);
    }
}
