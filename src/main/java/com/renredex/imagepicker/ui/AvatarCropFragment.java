/*
 * Builds a crop screen from one custom view: onCreateView decodes the picture named in the
 * arguments and hands it to CropView, whose matrix maps bitmap pixels to view pixels.
 * onSizeChanged places the square frame and sets the starting matrix, touch handling drags and
 * pinch-zooms that matrix, and keepFrameCovered pulls it back after every change. getCropBitmap
 * replays the same matrix into an offscreen bitmap, so a crop is only possible once the view has
 * been laid out.
 */
package com.renredex.imagepicker.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;

/**
 * Shows the picture from the "key_pic_path" argument under a square frame; the picture can be
 * dragged and pinch-zoomed but always covers the frame. getCropBitmap returns what the frame holds.
 */
public class AvatarCropFragment extends Fragment {
    private CropView mCropView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String path = getArguments() != null ? getArguments().getString("key_pic_path") : null;
        // A missing argument or a file BitmapFactory cannot decode still yields a view; it then
        // draws only the shade and frame, and crop returns null.
        mCropView = new CropView(getActivity(), path != null ? decode(path) : null);
        return mCropView;
    }

    /** The framed square scaled to expectSize, or null when there is nothing to crop. */
    public Bitmap getCropBitmap(int expectSize) {
        // mCropView stays null until onCreateView has run.
        if (expectSize <= 0 || mCropView == null) {
            return null;
        }
        return mCropView.crop(expectSize);
    }

    /** Decodes with a sample size keeping the longer side at no more than 2048 pixels. */
    private static Bitmap decode(String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        // The sample size doubles until the longer side fits; for a 5000x3000 picture, 5000/2 =
        // 2500 is still over 2048 and 5000/4 = 1250 is not, so sample is 4.
        int sample = 1;
        while (Math.max(opts.outWidth, opts.outHeight) / sample > 2048) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, opts);
    }

    private static class CropView extends View {
        private final Bitmap mBitmap;
        private final Matrix mMatrix = new Matrix();
        private final RectF mFrame = new RectF();
        /**
         * Bitmap filtering smooths the scaled picture both on screen and in the cropped output,
         * since crop reuses this paint.
         */
        private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        private final Paint mShade = new Paint();
        private final Paint mBorder = new Paint();
        private final ScaleGestureDetector mScaleDetector;
        private float mLastX, mLastY;

        CropView(Context context, Bitmap bitmap) {
            super(context);
            mBitmap = bitmap;
            setBackgroundColor(Color.BLACK);
            // Translucent black dims everything outside the frame.
            mShade.setColor(0x99000000);
            mBorder.setColor(Color.WHITE);
            mBorder.setStyle(Paint.Style.STROKE);
            // The border is 2 dp, converted to pixels with the screen density.
            mBorder.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
            mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    // Scaling about the focus point keeps the spot between the fingers fixed;
                    // keepFrameCovered then undoes any zoom-out that would expose the frame.
                    mMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
                        detector.getFocusX(), detector.getFocusY());
                    keepFrameCovered();
                    return true;
                }
            });
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            // The frame is 80% of the shorter side, centred; on a 1080x1920 view side is 864 and
            // the frame runs from (108, 528) to (972, 1392).
            float side = Math.min(w, h) * 0.8f;
            mFrame.set((w - side) / 2, (h - side) / 2, (w + side) / 2, (h + side) / 2);
            if (mBitmap != null) {
                // Start centred, scaled so the shorter side fills the frame.
                float scale = Math.max(side / mBitmap.getWidth(), side / mBitmap.getHeight());
                // For a 2000x1000 bitmap and side 864, scale = max(0.432, 0.864) = 0.864, giving
                // 1728x864, which covers the frame.
                mMatrix.setScale(scale, scale);
                // Each size change resets the matrix, discarding any earlier drag or zoom.
                mMatrix.postTranslate((w - mBitmap.getWidth() * scale) / 2, (h - mBitmap.getHeight() * scale) / 2);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // The detector must see every event, including plain drags, to keep its pointer
            // tracking right.
            mScaleDetector.onTouchEvent(event);
            int action = event.getActionMasked();
            // Only single-pointer moves outside a pinch drag the picture, so dragging and zooming
            // never act on the same event.
            if (action == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1 && !mScaleDetector.isInProgress()) {
                mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
                keepFrameCovered();
            }
            // Any pointer change restarts the drag from the first pointer's position.
            mLastX = event.getX();
            mLastY = event.getY();
            // Returning true claims the gesture, so the following MOVE and UP events reach this
            // view.
            return true;
        }

        /** Scales up and shifts the picture so no part of the frame is left uncovered. */
        private void keepFrameCovered() {
            if (mBitmap == null) {
                return;
            }
            // Mapping the bitmap bounds through the matrix gives the picture's current on-screen
            // rectangle.
            RectF r = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
            mMatrix.mapRect(r);
            // If the mapped picture is 700 wide against an 864 frame, minScale is 864 / 700, about
            // 1.23, and the picture is enlarged about the frame centre.
            float minScale = Math.max(mFrame.width() / r.width(), mFrame.height() / r.height());
            if (minScale > 1) {
                mMatrix.postScale(minScale, minScale, mFrame.centerX(), mFrame.centerY());
                // The bounds are mapped again because the shift below must use the enlarged
                // rectangle.
                r.set(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
                mMatrix.mapRect(r);
            }
            // With the picture now at least as large as the frame, only one edge per axis can lie
            // inside it; that edge is moved onto the frame, e.g. left 150 against frame left 108
            // gives dx = -42.
            float dx = r.left > mFrame.left ? mFrame.left - r.left : (r.right < mFrame.right ? mFrame.right - r.right : 0);
            float dy = r.top > mFrame.top ? mFrame.top - r.top : (r.bottom < mFrame.bottom ? mFrame.bottom - r.bottom : 0);
            mMatrix.postTranslate(dx, dy);
            // Redrawing happens here for both drag and pinch, since onTouchEvent does not
            // invalidate.
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (mBitmap != null) {
                canvas.drawBitmap(mBitmap, mMatrix, mPaint);
            }
            int w = getWidth();
            int h = getHeight();
            // Four non-overlapping bands shade the area above, below, left and right of the frame,
            // leaving the frame itself clear.
            canvas.drawRect(0, 0, w, mFrame.top, mShade);
            canvas.drawRect(0, mFrame.bottom, w, h, mShade);
            canvas.drawRect(0, mFrame.top, mFrame.left, mFrame.bottom, mShade);
            canvas.drawRect(mFrame.right, mFrame.top, w, mFrame.bottom, mShade);
            canvas.drawRect(mFrame, mBorder);
        }

        Bitmap crop(int size) {
            // The frame stays empty until the first onSizeChanged.
            if (mBitmap == null || mFrame.isEmpty()) {
                return null;
            }
            Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            // Working on a copy leaves the on-screen matrix untouched.
            Matrix m = new Matrix(mMatrix);
            m.postTranslate(-mFrame.left, -mFrame.top);
            // Moving the frame's corner to the origin and scaling by size / frame width maps the
            // frame onto the output; for an 864 frame and size 200 the factor is about 0.23.
            m.postScale(size / mFrame.width(), size / mFrame.height());
            new Canvas(out).drawBitmap(mBitmap, m, mPaint);
            return out;
        }
    }
}
