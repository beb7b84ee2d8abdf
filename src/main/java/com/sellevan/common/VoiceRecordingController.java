package com.sellevan.common;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

/**
 * Records AMR-NB from the microphone into a file with MediaRecorder. All listener calls are made on
 * the UI thread. stop() reports stop (the caller judges whether the take is long enough, even when
 * the recorder could not finish a too short file); reaching the maximum duration reports finish;
 * reset() during a recording reports cancel.
 */
public class VoiceRecordingController {

    public interface OnSoundRecordingListener {
        void start(VoiceRecordingController controller);

        void stop(VoiceRecordingController controller);

        void finish(VoiceRecordingController controller);

        void cancel(VoiceRecordingController controller);

        void error(int errorCode, String errorMsg);

        void amplitudeChanged(int maxAmplitude);
    }

    private final OnSoundRecordingListener mListener;
    /**
     * Bound to the main looper, so every listener call runs on the UI thread whatever thread calls
     * start or stop.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private MediaRecorder mRecorder;
    private volatile boolean mRecording;

    // Reports the recorder's peak amplitude every 100 ms while recording.
    private final Runnable mAmplitudeRunnable = new Runnable() {
        @Override
        public void run() {
            // Stops rescheduling itself once recording ends. end() also removes any pending post.
            if (mRecording && mRecorder != null) {
                mListener.amplitudeChanged(mRecorder.getMaxAmplitude());
                mHandler.postDelayed(this, 100);
            }
        }
    };

    public VoiceRecordingController(OnSoundRecordingListener listener) {
        mListener = listener;
    }

    public void start(int maxDurationMs, String outFile) {
        try {
            mRecorder = new MediaRecorder();
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mRecorder.setOutputFile(outFile);
            // MediaRecorder needs this order: source, then format, then encoder, output file and
            // limits, then prepare, then start.
            mRecorder.setMaxDuration(maxDurationMs);
            mRecorder.setOnInfoListener((mr, what, extra) -> {
                // The check ignores this info once stop or reset has already ended the recording.
                if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED && mRecording) {
                    end();
                    mHandler.post(() -> mListener.finish(this));
                }
            });
            mRecorder.prepare();
            mRecorder.start();
            // Set only after start succeeds, so stop() and reset() do nothing after a failed
            // start.
            mRecording = true;
            mHandler.post(() -> mListener.start(this));
            // First report comes at 100 ms. getMaxAmplitude returns the peak since its previous
            // call.
            mHandler.postDelayed(mAmplitudeRunnable, 100);
        } catch (Exception e) {
            // Releases the half-built recorder. Its stop() throws because it never started, and
            // end() catches that.
            end();
            mHandler.post(() -> mListener.error(1, "录音失败，请检查麦克风是否可用"));
        }
    }

    public void stop() {
        if (mRecording) {
            end();
            mHandler.post(() -> mListener.stop(this));
        }
    }

    public void reset() {
        if (mRecording) {
            end();
            mHandler.post(() -> mListener.cancel(this));
        }
    }

    public boolean isRecording() {
        return mRecording;
    }

    // Stops and releases the recorder; a stop right after start throws, leaving no valid file.
    private void end() {
        // Cleared first, so the amplitude runnable and the info listener stop acting on this
        // recorder.
        mRecording = false;
        mHandler.removeCallbacks(mAmplitudeRunnable);
        if (mRecorder != null) {
            try {
                mRecorder.stop();
            } catch (RuntimeException e) {
                // nothing usable was recorded
            }
            mRecorder.release();
            mRecorder = null;
        }
    }
}
