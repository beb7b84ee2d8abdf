/*
 * Replacement for the modified JieCao video player (fm.jiecao.jcvideoplayer_lib): the one
 * android.media.MediaPlayer that all players share, and the player it currently plays for.
 */
package fm.jiecao.jcvideoplayer_lib;

import android.media.MediaPlayer;
import android.view.Surface;

public class JCMediaManager implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener {

    private static JCMediaManager sInstance;

    public final MediaPlayer mediaPlayer = new MediaPlayer();

    /** The player the media belongs to, or null. */
    JCVideoPlayer player;

    private JCMediaManager() {
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnInfoListener(this);
    }

    public static synchronized JCMediaManager instance() {
        if (sInstance == null) {
            sInstance = new JCMediaManager();
        }
        return sInstance;
    }

    static synchronized JCMediaManager existing() {
        return sInstance;
    }

    /** Stops what plays and starts preparing the url for p; playback starts once prepared. */
    void prepare(JCVideoPlayer p, String url, Surface surface) {
        release();
        player = p;
        p.setState(JCVideoPlayer.CURRENT_STATE_PREPARING);
        try {
            mediaPlayer.setDataSource(url);
            mediaPlayer.setSurface(surface);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    /** Stops the media and puts its player back to the normal state. */
    void release() {
        mediaPlayer.reset();
        JCVideoPlayer p = player;
        player = null;
        if (p != null) {
            p.setState(JCVideoPlayer.CURRENT_STATE_NORMAL);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (player != null) {
            mp.start();
            player.setState(JCVideoPlayer.CURRENT_STATE_PLAYING);
        }
    }

    /** Ends the playing of the current player (also called by the app after stop()). */
    @Override
    public void onCompletion(MediaPlayer mp) {
        JCVideoPlayer p = player;
        player = null;
        if (p != null) {
            p.onCompletion();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        JCVideoPlayer p = player;
        player = null;
        mp.reset();
        if (p != null) {
            p.setState(JCVideoPlayer.CURRENT_STATE_ERROR);
        }
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (player != null && what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            player.setState(JCVideoPlayer.CURRENT_STATE_PLAYING_BUFFERING_START);
        } else if (player != null && what == MediaPlayer.MEDIA_INFO_BUFFERING_END
                && player.currentState == JCVideoPlayer.CURRENT_STATE_PLAYING_BUFFERING_START) {
            player.setState(JCVideoPlayer.CURRENT_STATE_PLAYING);
        }
        return false;
    }
}
