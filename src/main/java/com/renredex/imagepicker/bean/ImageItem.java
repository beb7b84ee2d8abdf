package com.renredex.imagepicker.bean;

/** A picture on the device, by its file path. */
public class ImageItem {
    /**
     * Public and mutable. No equals is defined, so items compare by reference.
     */
    public String path;

    public ImageItem(String path) {
        this.path = path;
    }
}
