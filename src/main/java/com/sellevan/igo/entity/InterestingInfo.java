/*
 * Serializable data bean for one posted item. It holds an id, a source, creator details, a
 * creation time as text, two tag codes, a text body, image dimensions and four media references.
 * It also holds a set of reaction and activity counters, checked and state codes, and a flattened
 * copy of one hot comment with its own creator, content, voice and image details. There are only
 * getters and setters, so each field holds exactly what a caller last set.
 */
package com.sellevan.igo.entity;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java serialization computes one from the class structure,
 * including private field names. Adding, removing or renaming a field changes that value, and data
 * serialized before the change then fails to deserialize with InvalidClassException.
 */
public class InterestingInfo implements Serializable {
    /**
     * mId starts at 0, and every String field in this class starts null.
     */
    private long   mId            = 0;
    private String mSource;
    private String mCreatorName;
    private String mCreatorFace;
    /**
     * The creator's sex is an int code defaulting to 0; this class gives the values no meaning.
     */
    private int    mCreatorSex    = 0;
    /**
     * The creation time is kept as a String, unlike CommentInfo's Date, so no parsing or
     * formatting happens here.
     */
    private String mCreateTime;
    /**
     * mTag2 and mTag3 have no initializer, so they start at 0 as Java int fields do.
     */
    private int    mTag2;
    private int    mTag3;
    private String mText;
    /**
     * The dimensions default to 0 and are not linked to any one of the image fields below.
     */
    private int    mImageWidth    = 0;
    private int    mImageHeight   = 0;
    /**
     * The four media references are independent fields, and any mix of them may be null.
     */
    private String mSmallImage;
    private String mBigImage;
    private String mGifImage;
    private String mVideo;

    /**
     * None of the counters has an initializer, so all start at 0. Setters replace them wholesale,
     * and nothing here keeps them non-negative or consistent with one another.
     */
    private int    mTopNum;
    private int    mStampNum;
    private int    mCommentNum;
    private int    mLikeNum;
    private int    mShareNum;
    private int    mSpeechlessNum;
    private int    mAngryNum;
    private int    mCryNum;

    /**
     * mChecked and mState both start at 0; they are plain int codes with no checking in this
     * class.
     */
    private int    mChecked       = 0;
    private int    mState         = 0;

    /**
     * This block parallels most of CommentInfo's fields but stores the time as a String and has a
     * single thumb count instead of two counters. The ints start at 0 and the Strings start null,
     * so a reader cannot rely on any of them being filled.
     */
    private long   mHotCommentId            = 0;
    private String mHotCommentCreatorId;
    private String mHotCommentCreatorName;
    /**
     * Gender here is an int code, just as mCreatorSex is for the item's creator; it defaults to 0.
     */
    private int    mHotCommentCreatorGender = 0;
    private String mHotCommentCreatorFace;
    private String mHotCommentCreateTime;
    private int    mHotCommentThumbNum      = 0;
    private String mHotCommentContent;
    private String mHotCommentVoice;
    /**
     * The voice length is stored independently of mHotCommentVoice and stays 0 unless set.
     */
    private int    mHotCommentVoiceLen      = 0;
    private String mHotCommentImage;
    /**
     * The width and height are not checked against mHotCommentImage or for negative values.
     */
    private int    mHotCommentImageWidth    = 0;
    private int    mHotCommentImageHeight   = 0;

    public long getId() {
        return mId;
    }

    public void setId(long mId) {
        this.mId = mId;
    }

    public String getSource() {
        return mSource;
    }

    public void setSource(String mSource) {
        this.mSource = mSource;
    }

    public String getCreatorName() {
        return mCreatorName;
    }

    public void setCreatorName(String mCreatorName) {
        this.mCreatorName = mCreatorName;
    }

    public String getCreatorFace() {
        return mCreatorFace;
    }

    public void setCreatorFace(String mCreatorFace) {
        this.mCreatorFace = mCreatorFace;
    }

    public int getCreatorSex() {
        return mCreatorSex;
    }

    public void setCreatorSex(int mCreatorSex) {
        this.mCreatorSex = mCreatorSex;
    }

    /**
     * Returns the raw creation-time text exactly as stored, with no parsing.
     */
    public String getCreateTime() {
        return mCreateTime;
    }

    public void setCreateTime(String mCreateTime) {
        this.mCreateTime = mCreateTime;
    }

    public int getTag2() {
        return mTag2;
    }

    public void setTag2(int mTag2) {
        this.mTag2 = mTag2;
    }

    public int getTag3() {
        return mTag3;
    }

    public void setTag3(int mTag3) {
        this.mTag3 = mTag3;
    }

    public String getText() {
        return mText;
    }

    public void setText(String mText) {
        this.mText = mText;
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

    public String getSmallImage() {
        return mSmallImage;
    }

    public void setSmallImage(String mSmallImage) {
        this.mSmallImage = mSmallImage;
    }

    public String getBigImage() {
        return mBigImage;
    }

    public void setBigImage(String mBigImage) {
        this.mBigImage = mBigImage;
    }

    public String getGifImage() {
        return mGifImage;
    }

    public void setGifImage(String mGifImage) {
        this.mGifImage = mGifImage;
    }

    public String getVideo() {
        return mVideo;
    }

    public void setVideo(String mVideo) {
        this.mVideo = mVideo;
    }

    public int getTopNum() {
        return mTopNum;
    }

    public void setTopNum(int mTopNum) {
        this.mTopNum = mTopNum;
    }

    public int getStampNum() {
        return mStampNum;
    }

    public void setStampNum(int mStampNum) {
        this.mStampNum = mStampNum;
    }

    public int getCommentNum() {
        return mCommentNum;
    }

    public void setCommentNum(int mCommentNum) {
        this.mCommentNum = mCommentNum;
    }

    public int getLikeNum() {
        return mLikeNum;
    }

    public void setLikeNum(int mLikeNum) {
        this.mLikeNum = mLikeNum;
    }

    public int getShareNum() {
        return mShareNum;
    }

    public void setShareNum(int mShareNum) {
        this.mShareNum = mShareNum;
    }

    public int getSpeechlessNum() {
        return mSpeechlessNum;
    }

    public void setSpeechlessNum(int mSpeechlessNum) {
        this.mSpeechlessNum = mSpeechlessNum;
    }

    public int getAngryNum() {
        return mAngryNum;
    }

    public void setAngryNum(int mAngryNum) {
        this.mAngryNum = mAngryNum;
    }

    public int getCryNum() {
        return mCryNum;
    }

    public void setCryNum(int mCryNum) {
        this.mCryNum = mCryNum;
    }

    public int getChecked() {
        return mChecked;
    }

    public void setChecked(int mChecked) {
        this.mChecked = mChecked;
    }

    public int getState() {
        return mState;
    }

    public void setState(int mState) {
        this.mState = mState;
    }

    public long getHotCommentId() {
        return mHotCommentId;
    }

    public void setHotCommentId(long mHotCommentId) {
        this.mHotCommentId = mHotCommentId;
    }

    public String getHotCommentCreatorId() {
        return mHotCommentCreatorId;
    }

    public void setHotCommentCreatorId(String mHotCommentCreatorId) {
        this.mHotCommentCreatorId = mHotCommentCreatorId;
    }

    public String getHotCommentCreatorName() {
        return mHotCommentCreatorName;
    }

    public void setHotCommentCreatorName(String mHotCommentCreatorName) {
        this.mHotCommentCreatorName = mHotCommentCreatorName;
    }

    public int getHotCommentCreatorGender() {
        return mHotCommentCreatorGender;
    }

    public void setHotCommentCreatorGender(int mHotCommentCreatorGender) {
        this.mHotCommentCreatorGender = mHotCommentCreatorGender;
    }

    public String getHotCommentCreatorFace() {
        return mHotCommentCreatorFace;
    }

    public void setHotCommentCreatorFace(String mHotCommentCreatorFace) {
        this.mHotCommentCreatorFace = mHotCommentCreatorFace;
    }

    public String getHotCommentCreateTime() {
        return mHotCommentCreateTime;
    }

    public void setHotCommentCreateTime(String mHotCommentCreateTime) {
        this.mHotCommentCreateTime = mHotCommentCreateTime;
    }

    public int getHotCommentThumbNum() {
        return mHotCommentThumbNum;
    }

    public void setHotCommentThumbNum(int mHotCommentThumbNum) {
        this.mHotCommentThumbNum = mHotCommentThumbNum;
    }

    public String getHotCommentContent() {
        return mHotCommentContent;
    }

    public void setHotCommentContent(String mHotCommentContent) {
        this.mHotCommentContent = mHotCommentContent;
    }

    public String getHotCommentVoice() {
        return mHotCommentVoice;
    }

    public void setHotCommentVoice(String mHotCommentVoice) {
        this.mHotCommentVoice = mHotCommentVoice;
    }

    public int getHotCommentVoiceLen() {
        return mHotCommentVoiceLen;
    }

    public void setHotCommentVoiceLen(int mHotCommentVoiceLen) {
        this.mHotCommentVoiceLen = mHotCommentVoiceLen;
    }

    public String getHotCommentImage() {
        return mHotCommentImage;
    }

    public void setHotCommentImage(String mHotCommentImage) {
        this.mHotCommentImage = mHotCommentImage;
    }

    public int getHotCommentImageWidth() {
        return mHotCommentImageWidth;
    }

    public void setHotCommentImageWidth(int mHotCommentImageWidth) {
        this.mHotCommentImageWidth = mHotCommentImageWidth;
    }

    public int getHotCommentImageHeight() {
        return mHotCommentImageHeight;
    }

    public void setHotCommentImageHeight(int mHotCommentImageHeight) {
        this.mHotCommentImageHeight = mHotCommentImageHeight;
    }
}
