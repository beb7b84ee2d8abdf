package com.sellevan.imagepreview.entity;

import java.io.Serializable;

/** One picture of the preview: its URL (http, file:// or drawable://) and its description. */
public class ImageItem implements Serializable {
    private final String imageUrl;
    private final String description;

    /**
     * Serializable so a list of them can travel in the "images" extra; nothing here rejects null
     * fields.
     */
    public ImageItem(String imageUrl, String description) {
        this.imageUrl = imageUrl;
        this.description = description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getDescription() {
        return description;
    }
}
