/*
 * Holds one game's fields as a plain mutable bean. The id, type and online time can only be set,
 * since no getter reads them here, while name, icon, URL and description have both a getter and a
 * setter.
 */
package com.sellevan.igo.entity;

/**
 * One game of the game list, filled from the server's row cells.
 */
public class GameInfo {
    /**
     * Stays 0 until setId is called; likewise, every String field stays null until its setter
     * runs.
     */
    private long   mId;
    private String mName;
    private String mIcon;
    /**
     * 1 puzzle, 2 role, 3 card.
     */
    private int    mType;
    private String mUrl;
    private String mDesc;
    private String mOnlineTime;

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

    public void setType(int mType) {
        this.mType = mType;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String mUrl) {
        this.mUrl = mUrl;
    }

    public String getDesc() {
        return mDesc;
    }

    public void setDesc(String mDesc) {
        this.mDesc = mDesc;
    }

    public void setOnlineTime(String mOnlineTime) {
        this.mOnlineTime = mOnlineTime;
    }
}
