/*
 * Plain data bean for one comment. It holds its own id, a second long id, a type code, text, an
 * optional voice clip with its length, an optional image with its dimensions, two counters,
 * creator details, a state code, a creation time and a level string. There are only getters and
 * setters, with no validation or derived values, so each field holds exactly what a caller last
 * set.
 */
package com.sellevan.igo.entity;

import java.util.Date;

public class CommentInfo {
    /**
     * The numeric fields start at 0 except mState; the String and Date fields start null, so
     * readers must handle null for anything a caller never set.
     */
    private long   mId                = 0;
    private long   mInterestingId     = 0;
    private int    mType              = 0;
    private String mComment;
    private String mVoiceUrl;
    /**
     * The length is stored as given; nothing checks it against mVoiceUrl, and it stays 0 when no
     * clip is set.
     */
    private int    mVoiceLen          = 0;
    private String mImageUrl;
    /**
     * Width and height are not tied to mImageUrl and are not checked for negative values.
     */
    private int    mImageWidth        = 0;
    private int    mImageHeight       = 0;
    /**
     * Both counters are replaced wholesale through their setters; nothing in this class increments
     * or bounds them.
     */
    private int    mBrightNum         = 0;
    private int    mBadNum            = 0;
    private String mCreatorId;
    private String mCreatorName;
    /**
     * The creator gender is an int code defaulting to 0; this class gives no meaning to the
     * values.
     */
    private int    mCreatorGender     = 0;
    private String mCreatorFace;
    /**
     * mState starts at 1, while every other int field in this class starts at 0.
     */
    private int    mState             = 1;
    /**
     * Date is mutable, and the getter and setter hand back and store the same reference, so a
     * caller changing that Date changes this bean too.
     */
    private Date   mCreateTime;
    /**
     * The level is kept as a String, unlike the int codes above, and starts null.
     */
    private String mLevel;

    public long getId() {
        return mId;
    }

    public void setId(long mId) {
        this.mId = mId;
    }

    public long getInterestingId() {
        return mInterestingId;
    }

    public void setInterestingId(long mInterestingId) {
        this.mInterestingId = mInterestingId;
    }

    public int getType() {
        return mType;
    }

    public void setType(int mType) {
        this.mType = mType;
    }

    public String getComment() {
        return mComment;
    }

    public void setComment(String mComment) {
        this.mComment = mComment;
    }

    public String getVoiceUrl() {
        return mVoiceUrl;
    }

    public void setVoiceUrl(String mVoiceUrl) {
        this.mVoiceUrl = mVoiceUrl;
    }

    public int getVoiceLen() {
        return mVoiceLen;
    }

    public void setVoiceLen(int mVoiceLen) {
        this.mVoiceLen = mVoiceLen;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setImageUrl(String mImageUrl) {
        this.mImageUrl = mImageUrl;
    }

    public int getImageWidth() {
        return mImageWidth;
    }

    public void setImageWidth(int mImageWidth) {
        this.mImageWidth = mImageWidth;
    }

    public int getImageHeight() {
        return mImageHeight;
    }

    public void setImageHeight(int mImageHeight) {
        this.mImageHeight = mImageHeight;
    }

    public int getBrightNum() {
        return mBrightNum;
    }

    public void setBrightNum(int mBrightNum) {
        this.mBrightNum = mBrightNum;
    }

    public int getBadNum() {
        return mBadNum;
    }

    public void setBadNum(int mBadNum) {
        this.mBadNum = mBadNum;
    }

    public String getCreatorId() {
        return mCreatorId;
    }

    public void setCreatorId(String mCreatorId) {
        this.mCreatorId = mCreatorId;
    }

    public String getCreatorName() {
        return mCreatorName;
    }

    public void setCreatorName(String mCreatorName) {
        this.mCreatorName = mCreatorName;
    }

    public int getCreatorGender() {
        return mCreatorGender;
    }

    public void setCreatorGender(int mCreatorGender) {
        this.mCreatorGender = mCreatorGender;
    }

    public String getCreatorFace() {
        return mCreatorFace;
    }

    public void setCreatorFace(String mCreatorFace) {
        this.mCreatorFace = mCreatorFace;
    }

    public int getState() {
        return mState;
    }

    public void setState(int mState) {
        this.mState = mState;
    }

    public Date getCreateTime() {
        return mCreateTime;
    }

    public void setCreateTime(Date mCreateTime) {
        this.mCreateTime = mCreateTime;
    }

    public String getLevel() {
        return mLevel;
    }

    public void setLevel(String mLevel) {
        this.mLevel = mLevel;
    }
}
