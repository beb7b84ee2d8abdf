/*
 * Holds one channel's id, name, icon, type, url, description and two display flags. The id, url
 * and both flags have setters but no getters in this class.
 */
package com.sellevan.igo.entity;

/**
 * One entry of the "more channels" list, filled from the server's row cells.
 */
public class ChannelInfo {
    private long    mId;
    private String  mName;
    private String  mIcon;
    /**
     * "astro_day", "yule", "game" or "web".
     */
    private String  mType;
    /**
     * This url and the two flags below can be set, but they are not read anywhere in this class.
     */
    private String  mUrl;
    private boolean mShowTitleBar;
    private boolean mUseProgressBar;
    private String  mDesc;

    public void setId(long mId) {
        this.mId = mId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public String getIcon() {
        return mIcon;
    }

    public void setIcon(String mIcon) {
        this.mIcon = mIcon;
    }

    public String getType() {
        return mType;
    }

    public void setType(String mType) {
        this.mType = mType;
    }

    public void setUrl(String mUrl) {
        this.mUrl = mUrl;
    }

    public void setShowTitleBar(boolean mShowTitleBar) {
        this.mShowTitleBar = mShowTitleBar;
    }

    public void setUseProgressBar(boolean mUseProgressBar) {
        this.mUseProgressBar = mUseProgressBar;
    }

    public String getDesc() {
        return mDesc;
    }

    public void setDesc(String mDesc) {
        this.mDesc = mDesc;
    }
}
