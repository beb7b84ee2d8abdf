/*
 * Replacement for the modified JieCao video player (fm.jiecao.jcvideoplayer_lib): a player view
 * on the shared MediaPlayer of JCMediaManager, drawing into its own TextureView. A tap starts,
 * pauses or resumes; every tap and long touch is reported to the JCUserAction with the
 * MotionEvent of its release (a long touch as type 13, without playing).
 * There is no full-screen or tiny window.
 */
package fm.jiecao.jcvideoplayer_lib;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public abstract class JCVideoPlayer extends FrameLayout implements TextureView.SurfaceTextureListener {

    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPARING = 1;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_PLAYING_BUFFERING_START = 3;
    public static final int CURRENT_STATE_PAUSE = 5;
    public static final int CURRENT_STATE_AUTO_COMPLETE = 6;
    public static final int CURRENT_STATE_ERROR = 7;

    private static JCUserAction sUserAction;

    public int currentState = CURRENT_STATE_NORMAL;
    public int currentScreen;
    public String url;
    public Object[] objects;

    private Surface mSurface;

    public JCVideoPlayer(Context context) {
        this(context, null);
    }

    public JCVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        TextureView texture = new TextureView(context);
        texture.setSurfaceTextureListener(this);
        addView(texture, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public static void setJcUserAction(JCUserAction action) {
        sUserAction = action;
    }

    /** Closes a full-screen or tiny player if one is shown; this player has none, so false. */
    public static boolean backPress() {
        return false;
    }

    /** Stops whatever plays and puts its player back to the normal state. */
    public static void releaseAllVideos() {
        JCMediaManager m = JCMediaManager.existing();
        if (m != null) {
            m.release();
        }
    }

    /** Sets the video; false (and nothing changes) when this player already plays that url. */
    public boolean setUp(String url, int screen, Object... objects) {
        JCMediaManager m = JCMediaManager.existing();
        if (m != null && m.player == this) {
            if (url != null && url.equals(this.url)) {
                return false;
            }
            m.release();
        }
        this.url = url;
        this.currentScreen = screen;
        this.objects = objects;
        setState(CURRENT_STATE_NORMAL);
        return true;
    }

    public int getDuration() {
        if (!isActive()) {
            return 0;
        }
        try {
            return JCMediaManager.instance().mediaPlayer.getDuration();
        } catch (Exception e) {
            return 0;
        }
    }

    public int getCurrentPositionWhenPlaying() {
        if (!isActive()) {
            return 0;
        }
        try {
            return JCMediaManager.instance().mediaPlayer.getCurrentPosition();
        } catch (Exception e) {
            return 0;
        }
    }

    private boolean isActive() {
        return JCMediaManager.instance().player == this && (currentState == CURRENT_STATE_PLAYING
                || currentState == CURRENT_STATE_PAUSE || currentState == CURRENT_STATE_PLAYING_BUFFERING_START);
    }

    /** The media of this player has played to its end (or was stopped by the app). */
    public void onCompletion() {
        setState(CURRENT_STATE_AUTO_COMPLETE);
        report(null, JCUserAction.ON_AUTO_COMPLETE);
    }

    void setState(int state) {
        currentState = state;
        onStateChanged();
    }

    /** Shows the views of currentState. */
    protected abstract void onStateChanged();

    protected void startVideo() {
        JCMediaManager.instance().prepare(this, url, mSurface);
    }

    /** A tap: start, pause or resume according to the state, and report what was done. */
    protected void onTap(MotionEvent ev) {
        JCMediaManager m = JCMediaManager.instance();
        switch (currentState) {
            case CURRENT_STATE_PLAYING:
            case CURRENT_STATE_PLAYING_BUFFERING_START:
                m.mediaPlayer.pause();
                setState(CURRENT_STATE_PAUSE);
                report(ev, JCUserAction.ON_CLICK_PAUSE);
                break;
            case CURRENT_STATE_PREPARING:
                m.release();
                report(ev, JCUserAction.ON_CLICK_PAUSE);
                break;
            case CURRENT_STATE_PAUSE:
                m.mediaPlayer.start();
                setState(CURRENT_STATE_PLAYING);
                report(ev, JCUserAction.ON_CLICK_RESUME);
                break;
            default:
                int type = currentState == CURRENT_STATE_ERROR ? JCUserAction.ON_CLICK_START_ERROR
                        : currentState == CURRENT_STATE_AUTO_COMPLETE ? JCUserAction.ON_CLICK_START_AUTO_COMPLETE
                        : JCUserAction.ON_CLICK_START_ICON;
                report(ev, type);
                startVideo();
                break;
        }
    }

    protected void report(MotionEvent ev, int type) {
        if (sUserAction != null) {
            sUserAction.onEvent(ev, this, type, url, currentScreen, objects);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            if (ev.getEventTime() - ev.getDownTime() >= ViewConfiguration.getLongPressTimeout()) {
                report(ev, JCUserAction.ON_LONG_TOUCH);
            } else {
                onTap(ev);
            }
        }
        return true;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        mSurface = new Surface(texture);
        JCMediaManager m = JCMediaManager.existing();
        if (m != null && m.player == this) {
            m.mediaPlayer.setSurface(mSurface);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        JCMediaManager m = JCMediaManager.existing();
        if (m != null && m.player == this) {
            m.mediaPlayer.setSurface(null);
        }
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
