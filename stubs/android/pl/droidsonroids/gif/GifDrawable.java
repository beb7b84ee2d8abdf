/*
 * Replacement for android-gif-drawable's GifDrawable (the served library needs an Android-only
 * native decoder). Decodes the GIF with Glide's gifdecoder (StandardGifDecoder) one frame at a
 * time and animates it on the main looper. Like the original it starts playing when created.
 */
package pl.droidsonroids.gif;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class GifDrawable extends Drawable implements Animatable, Runnable {

    private final Handler mMain = new Handler(Looper.getMainLooper());

    private final StandardGifDecoder mDecoder = new StandardGifDecoder(new GifDecoder.BitmapProvider() {
        @Override
        public Bitmap obtain(int width, int height, Bitmap.Config config) {
            return Bitmap.createBitmap(width, height, config);
        }

        @Override
        public void release(Bitmap bitmap) {
        }

        @Override
        public byte[] obtainByteArray(int size) {
            return new byte[size];
        }

        @Override
        public void release(byte[] bytes) {
        }

        @Override
        public int[] obtainIntArray(int size) {
            return new int[size];
        }

        @Override
        public void release(int[] array) {
        }
    });

    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private volatile Bitmap mFrame;
    private volatile boolean mPlaying;

    public GifDrawable(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            if (mDecoder.read(in, (int) file.length()) != GifDecoder.STATUS_OK || mDecoder.getFrameCount() == 0) {
                throw new IOException("Not a GIF: " + file);
            }
        } finally {
            in.close();
        }
        mDecoder.advance();
        mFrame = mDecoder.getNextFrame();
        if (mFrame == null) {
            throw new IOException("Cannot decode " + file);
        }
        start();
    }

    @Override
    public void start() {
        if (!mPlaying) {
            mPlaying = true;
            if (mDecoder.getFrameCount() > 1) {
                mMain.postDelayed(this, delay());
            }
        }
    }

    @Override
    public void stop() {
        mPlaying = false;
        mMain.removeCallbacks(this);
    }

    @Override
    public boolean isRunning() {
        return mPlaying;
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    /** Frames are plain bitmaps left to the garbage collector, so never recycled. */
    public boolean isRecycled() {
        return false;
    }

    /** Shows the next frame and schedules the one after it. */
    @Override
    public void run() {
        if (!mPlaying) {
            return;
        }
        // advance() wraps from the last frame back to the first, so the animation repeats without
        // end. android-gif-drawable instead stops once it has played the loop count stored in the
        // GIF.
        mDecoder.advance();
        Bitmap frame = mDecoder.getNextFrame();
        if (frame != null) {
            mFrame = frame;
        }
        invalidateSelf();
        mMain.postDelayed(this, delay());
    }

    /** How long the frame shown stays; GIFs that say 0 get 100 ms, as browsers do. */
    private int delay() {
        int delay = mDecoder.getNextDelay();
        return delay > 0 ? delay : 100;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawBitmap(mFrame, null, getBounds(), mPaint);
    }

    @Override
    public int getIntrinsicWidth() {
        return mDecoder.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return mDecoder.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public ColorFilter getColorFilter() {
        return mPaint.getColorFilter();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
