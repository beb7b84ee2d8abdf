/*
 * Wraps one MediaPlayer created lazily on the first play and dropped by stop, release or a failed
 * play; the next play then builds and prepares a new player, starting from the file's beginning.
 * pause keeps the player, so play resumes where it stopped.
 */
package com.sellevan.common;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Plays a local audio file with MediaPlayer. The listener is called on the thread that created the
 * player (its looper), or from play() when the file cannot be played.
 */
public class VoicePlayer {

    public interface OnPlayListener {
        void completed();

        void error();
    }

    private final String mFilePath;
    private MediaPlayer mPlayer;
    private OnPlayListener mListener;

    public VoicePlayer(Context context, String filePath) {
        mFilePath = filePath;
    }

    public void setPlayListener(OnPlayListener listener) {
        mListener = listener;
    }

    /** Starts playing, or resumes after pause(). */
    public void play() {
        try {
            if (mPlayer == null) {
                mPlayer = new MediaPlayer();
                mPlayer.setOnCompletionListener(mp -> {
                    if (mListener != null) {
                        mListener.completed();
                    }
                });
                mPlayer.setOnErrorListener((mp, what, extra) -> {
                    notifyError();
                    // Returning true marks the error handled, so MediaPlayer does not also call
                    // the completion listener.
                    return true;
                });
                mPlayer.setDataSource(mFilePath);
                // prepare is synchronous and blocks the calling thread until the file is ready.
                mPlayer.prepare();
            }
            mPlayer.start();
        } catch (Exception e) {
            // Releasing first makes the next play start with a new player instead of reusing a
            // half-prepared one.
            release();
            notifyError();
        }
    }

    private void notifyError() {
        if (mListener != null) {
            mListener.error();
        }
    }

    public void pause() {
        if (isPlaying()) {
            mPlayer.pause();
        }
    }

    public void stop() {
        if (mPlayer != null) {
            mPlayer.stop();
            // After stop the player is released, so a later play starts over from the beginning.
            release();
        }
    }

    public void release() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    public boolean isPlaying() {
        try {
            return mPlayer != null && mPlayer.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }
}
