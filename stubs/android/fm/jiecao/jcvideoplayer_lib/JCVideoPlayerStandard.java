/*
 * Replacement for the modified JieCao video player (fm.jiecao.jcvideoplayer_lib): the player
 * with a thumbnail and a play icon over the video, built in code (no library resources).
 */
package fm.jiecao.jcvideoplayer_lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;

public class JCVideoPlayerStandard extends JCVideoPlayer {

    public ImageView thumbImageView;
    private ImageView mStartIcon;

    public JCVideoPlayerStandard(Context context) {
        this(context, null);
    }

    public JCVideoPlayerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbImageView = new ImageView(context);
        thumbImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(thumbImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mStartIcon = new ImageView(context);
        mStartIcon.setImageResource(android.R.drawable.ic_media_play);
        addView(mStartIcon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        onStateChanged();
    }

    /** Starts (or resumes) playing, as a tap on the start icon does, without a MotionEvent. */
    public void start() {
        if (currentState != CURRENT_STATE_PLAYING && currentState != CURRENT_STATE_PREPARING
                && currentState != CURRENT_STATE_PLAYING_BUFFERING_START) {
            onTap(null);
        }
    }

    @Override
    protected void onStateChanged() {
        boolean playing = currentState == CURRENT_STATE_PLAYING || currentState == CURRENT_STATE_PLAYING_BUFFERING_START;
        thumbImageView.setVisibility(playing || currentState == CURRENT_STATE_PAUSE ? GONE : VISIBLE);
        mStartIcon.setVisibility(playing || currentState == CURRENT_STATE_PREPARING ? GONE : VISIBLE);
    }
}
