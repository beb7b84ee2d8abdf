/*
 * Holds one news row's id, title, image list, type, kind, source, url, detail id, creation time
 * and comment count. The source can be set but has no getter here. The creation time is kept as
 * the string it was given.
 */
package com.sellevan.igo.entity;

/**
 * One entertainment news row, filled from the server's row cells.
 */
public class EntertainmentInfo {
    private long   mId;
    private String mTitle;
    /**
     * Image urls joined with '#'.
     */
    private String mImages;
    /**
     * 0 web page, 1 picture gallery, 999 ad placeholder.
     */
    private int    mType;
    /**
     * 0 star, 1 movie, 2 TV series, 3 gossip.
     */
    private int    mKind;
    private String mSource;
    private String mUrl;
    /**
     * Stored as a string, unlike the numeric mId.
     */
    private String mDetailId;
    private String mCreateTime;
    /**
     * The comment count can be changed after the row is built through setCommentNum.
     */
    private int    mCommentNum;

    public long getId() {
        return mId;
    }

    public void setId(long mId) {
        this.mId = mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public String getImages() {
        return mImages;
    }

    public void setImages(String mImages) {
        this.mImages = mImages;
    }

    public int getType() {
        return mType;
    }

    public void setType(int mType) {
        this.mType = mType;
    }

    public int getKind() {
        return mKind;
    }

    public void setKind(int mKind) {
        this.mKind = mKind;
    }

    public void setSource(String mSource) {
        this.mSource = mSource;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String mUrl) {
        this.mUrl = mUrl;
    }

    public String getDetailId() {
        return mDetailId;
    }

    public void setDetailId(String mDetailId) {
        this.mDetailId = mDetailId;
    }

    public String getCreateTime() {
        return mCreateTime;
    }

    public void setCreateTime(String mCreateTime) {
        this.mCreateTime = mCreateTime;
    }

    public int getCommentNum() {
        return mCommentNum;
    }

    public void setCommentNum(int mCommentNum) {
        this.mCommentNum = mCommentNum;
    }
}
