/*
 * Holds one day's readings for a sign index as plain mutable fields: four fate scores, a
 * helper-sign index, a lucky colour and number, a health index, a comment text, and the year,
 * month and day they apply to. Every field starts at a fixed initializer. reset() writes those
 * initial values back to all fields except the date, so one instance can be reused from one lookup
 * to the next.
 */
package com.sellevan.igo.entity;

public class AstroDayInfo {
    /**
     * -1 is the initial value and the value reset() restores; every other int field starts at 0 or
     * above.
     */
    private int    mAstro         = -1;
    /**
     * The four fate scores all start at 1, and reset() writes 1 back. The initializer and reset()
     * repeat each default, so a change to one must be made in both places.
     */
    private int    mAllFate       = 1;
    private int    mLoveFate      = 1;
    private int    mWorkFate      = 1;
    private int    mMoneyFate     = 1;
    private int    mHelpAstro     = 0;
    private String mLuckyColor    = "红色";
    private int    mLuckyNum      = 6;
    private int    mHealthIndex   = 100;
    private String mComment       = "顺顺利利的一天。";
    /**
     * The date fields have initializers but are not touched by reset().
     */
    private int    mYear          = 1980;
    private int    mMonth         = 1;
    private int    mDay           = 1;

    /**
     * Restores the ten fields from mAstro through mComment to their initializer values and leaves
     * mYear, mMonth and mDay as they were. A caller reusing the instance for another day must also
     * call the date setters, or the old date stays paired with the reset readings.
     */
    public void reset() {
        this.mAstro         = -1;
        this.mAllFate       = 1;
        this.mLoveFate      = 1;
        this.mWorkFate      = 1;
        this.mMoneyFate     = 1;
        this.mHelpAstro     = 0;
        this.mLuckyColor    = "红色";
        this.mLuckyNum      = 6;
        this.mHealthIndex   = 100;
        this.mComment       = "顺顺利利的一天。";
    }

    public int getAstro() {
        return mAstro;
    }

    public void setAstro(int mAstro) {
        this.mAstro = mAstro;
    }

    public int getAllFate() {
        return mAllFate;
    }

    public void setAllFate(int mAllFate) {
        this.mAllFate = mAllFate;
    }

    public int getLoveFate() {
        return mLoveFate;
    }

    public void setLoveFate(int mLoveFate) {
        this.mLoveFate = mLoveFate;
    }

    public int getWorkFate() {
        return mWorkFate;
    }

    public void setWorkFate(int mWorkFate) {
        this.mWorkFate = mWorkFate;
    }

    public int getMoneyFate() {
        return mMoneyFate;
    }

    public void setMoneyFate(int mMoneyFate) {
        this.mMoneyFate = mMoneyFate;
    }

    public int getHelpAstro() {
        return mHelpAstro;
    }

    public void setHelpAstro(int mHelpAstro) {
        this.mHelpAstro = mHelpAstro;
    }

    public String getLuckyColor() {
        return mLuckyColor;
    }

    public void setLuckyColor(String mLuckyColor) {
        this.mLuckyColor = mLuckyColor;
    }

    public int getLuckyNum() {
        return mLuckyNum;
    }

    public void setLuckyNum(int mLuckyNum) {
        this.mLuckyNum = mLuckyNum;
    }

    public int getHealthIndex() {
        return mHealthIndex;
    }

    public void setHealthIndex(int mHealthIndex) {
        this.mHealthIndex = mHealthIndex;
    }

    public String getComment() {
        return mComment;
    }

    public void setComment(String mComment) {
        this.mComment = mComment;
    }

    public int getYear() {
        return mYear;
    }

    public void setYear(int year) {
        this.mYear = year;
    }

    public int getMonth() {
        return mMonth;
    }

    public void setMonth(int month) {
        this.mMonth = month;
    }

    public int getDay() {
        return mDay;
    }

    public void setDay(int day) {
        this.mDay = day;
    }
}
