package com.elnero.javmodel.view.widget.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that zooms (pinch and double tap) and pans within the photo's bounds. It tells its
 * listener when the photo leaves or comes back to fit, and when a drag of a zoomed photo pushes
 * past its left or right edge. A single tap performs a click.
 */
public class PhotoView extends ImageView {

    private static final float MAX_SCALE = 3f;
    private static final float DOUBLE_TAP_SCALE = 2.5f;

    /**
     * Listener of a photo page.
     */
    public interface OnStatusScaleImageListener {
        /**
         * A drag of the zoomed photo pushed past its left edge (true) or its right edge (false).
         */
        void onEdgeDragged(PhotoView view, boolean isLeft);

        /**
         * The page was tapped; the adapters hand on the page's position as text.
         */
        void onPhotoTapped(String position);

        /**
         * False when the photo zooms past fit, true when it is back at fit.
         */
        void onFitChanged(boolean fitted);

        void c();
    }

    private final Matrix baseMatrix = new Matrix();
    private final Matrix zoomMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final RectF rect = new RectF();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private OnStatusScaleImageListener listener;
    private boolean zoomed;
    private boolean edgeReported;
    private float overscroll;

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                edgeReported = false;
                overscroll = 0;
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (zoomed) {
                    zoomBy(1f / getScale(), e.getX(), e.getY());
                } else {
                    zoomBy(DOUBLE_TAP_SCALE, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (zoomed && !scaleDetector.isInProgress()) {
                    pan(distanceX, distanceY);
                }
                return true;
            }
        });
    }

    public void setOnStatusScaleImageListener(OnStatusScaleImageListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        resetZoom();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetZoom();
    }

    private float getScale() {
        float[] values = new float[9];
        zoomMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * Back to the photo fitted in the view.
     */
    private void resetZoom() {
        Drawable drawable = getDrawable();
        baseMatrix.reset();
        zoomMatrix.reset();
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            baseMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        apply();
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        float scale = Math.max(1f, Math.min(MAX_SCALE, getScale() * factor));
        factor = scale / getScale();
        zoomMatrix.postScale(factor, factor, focusX, focusY);
        keepInBounds();
        apply();
    }

    /**
     * Moves the zoomed photo; a drag that goes on past the left or right edge is reported once a
     * gesture, and the photo goes back to fit for the page that the listener turns to.
     */
    private void pan(float distanceX, float distanceY) {
        RectF bounds = getDisplayRect();
        boolean atLeft = bounds.left >= -1 && distanceX < 0;
        boolean atRight = bounds.right <= getWidth() + 1 && distanceX > 0;
        if (atLeft || atRight) {
            overscroll += Math.abs(distanceX);
            if (!edgeReported && overscroll > getWidth() / 6f && listener != null) {
                edgeReported = true;
                listener.onEdgeDragged(this, atLeft);
                resetZoom();
                return;
            }
        }
        zoomMatrix.postTranslate(-distanceX, -distanceY);
        keepInBounds();
        apply();
    }

    private RectF getDisplayRect() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            rect.set(0, 0, getWidth(), getHeight());
        } else {
            rect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(zoomMatrix);
        drawMatrix.mapRect(rect);
        return rect;
    }

    /**
     * Centres the photo on an axis where it is smaller than the view, else keeps its edges outside.
     */
    private void keepInBounds() {
        RectF bounds = getDisplayRect();
        zoomMatrix.postTranslate(offset(bounds.left, bounds.right, getWidth()),
                offset(bounds.top, bounds.bottom, getHeight()));
    }

    private static float offset(float start, float end, int size) {
        if (end - start <= size) {
            return (size - (end - start)) / 2 - start;
        }
        if (start > 0) {
            return -start;
        }
        if (end < size) {
            return size - end;
        }
        return 0;
    }

    private void apply() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(zoomMatrix);
        setImageMatrix(drawMatrix);
        boolean nowZoomed = getScale() > 1.01f;
        if (nowZoomed != zoomed) {
            zoomed = nowZoomed;
            if (listener != null) {
                listener.onFitChanged(!zoomed);
            }
        }
    }
}
