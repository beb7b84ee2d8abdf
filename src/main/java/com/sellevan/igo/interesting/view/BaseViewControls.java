/*
 * Plain holder for the share, feeling, comment and like controls, each held as a container, an
 * icon and a label, plus an int night-mode value that starts at 0. It has no behavior, so callers
 * set and read the public fields directly.
 */
package com.sellevan.igo.interesting.view;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BaseViewControls {
    public int mNightMode = 0;

    public LinearLayout mShare;
    public ImageView mShareImage;
    public TextView mShareText;

    public LinearLayout mFelling;
    public ImageView mFellingImage;
    public TextView mFellingText;

    public LinearLayout mComment;
    public ImageView mCommentImage;
    public TextView mCommentText;

    public LinearLayout mLike;
    public ImageView mLikeImage;
    public TextView mLikeText;
}
