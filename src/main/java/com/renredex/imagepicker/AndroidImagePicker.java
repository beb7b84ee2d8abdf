package com.renredex.imagepicker;

import android.graphics.Bitmap;

import com.renredex.imagepicker.bean.ImageItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Picker settings shared between the callers and the grid screen, and the listeners that receive
 * the picked picture or the cropped avatar.
 */
public class AndroidImagePicker {
    /** All pictures, or only still ones (GIFs left out). */
    public enum FilterPictureType { All, Static }

    /**
     * Listener for a picked picture. notifyImageSelected always passes 1 as both the selected
     * count and the limit, because selection is single.
     */
    public interface OnImageSelectedListener {
        void onImageSelected(int position, ImageItem item, int selectedItemsCount, int maxSelectLimit);
    }

    public interface OnImageCropCompleteListener {
        void onImageCropComplete(Bitmap bmp, float ratio);
    }

    /**
     * Eager singleton: its settings and listeners live for the whole process, so listeners stay
     * referenced until their owners remove them.
     */
    private static final AndroidImagePicker sInstance = new AndroidImagePicker();

    private FilterPictureType mPictureType = FilterPictureType.All;
    private boolean mShouldShowCamera;
    private final List<OnImageSelectedListener> mSelectedListeners = new ArrayList<>();
    private final List<OnImageCropCompleteListener> mCropListeners = new ArrayList<>();

    public static AndroidImagePicker getInstance() {
        return sInstance;
    }

    /** The grid offers single selection (mode 0) only, so the mode is not kept. */
    public void setSelectMode(int selectMode) {
    }

    public void setPictureType(FilterPictureType pictureType) {
        mPictureType = pictureType;
    }

    public FilterPictureType getPictureType() {
        return mPictureType;
    }

    public void setShouldShowCamera(boolean shouldShowCamera) {
        mShouldShowCamera = shouldShowCamera;
    }

    public boolean isShouldShowCamera() {
        return mShouldShowCamera;
    }

    /**
     * Adding the same listener twice is ignored, so each listener gets one call per event.
     */
    public void addOnImageSelectedListener(OnImageSelectedListener l) {
        if (!mSelectedListeners.contains(l)) {
            mSelectedListeners.add(l);
        }
    }

    public void removeOnImageItemSelectedListener(OnImageSelectedListener l) {
        mSelectedListeners.remove(l);
    }

    public void addOnImageCropCompleteListener(OnImageCropCompleteListener l) {
        if (!mCropListeners.contains(l)) {
            mCropListeners.add(l);
        }
    }

    public void removeOnImageCropCompleteListener(OnImageCropCompleteListener l) {
        mCropListeners.remove(l);
    }

    /** Hands a single picked picture to every selected-listener. */
    public void notifyImageSelected(int position, ImageItem item) {
        // Iterates a copy, so a listener may remove itself or add another during the call without
        // a ConcurrentModificationException.
        for (OnImageSelectedListener l : new ArrayList<>(mSelectedListeners)) {
            l.onImageSelected(position, item, 1, 1);
        }
    }

    public void notifyImageCropComplete(Bitmap bmp, int ratio) {
        // The int ratio is widened to the float the listener takes.
        for (OnImageCropCompleteListener l : new ArrayList<>(mCropListeners)) {
            l.onImageCropComplete(bmp, ratio);
        }
    }
}
