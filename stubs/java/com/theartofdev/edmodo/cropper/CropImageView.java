/*
 * Replacement (stand-in) for com.theartofdev.edmodo.cropper.CropImageView of the Android Image
 * Cropper library, which no package registry serves. Written from the app's calls (CropUtils) with
 * only the members it uses: shows a bitmap with a crop window that can be moved and resized by its
 * corners, and returns the part of the bitmap inside the window.
 */
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CropImageView extends View {

    private static final int NONE = 0, MOVE = 1, TOP_LEFT = 2, TOP_RIGHT = 3, BOTTOM_LEFT = 4, BOTTOM_RIGHT = 5;

    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint shadePaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix matrix = new Matrix();
    private final Matrix inverse = new Matrix();
    private final float touchRadius;

    private Bitmap bitmap;
    private boolean fixedAspectRatio;
    /** The crop window in bitmap pixels. */
    private final RectF crop = new RectF();
    private int dragMode = NONE;
    private float lastX, lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float density = getResources().getDisplayMetrics().density;
        touchRadius = 24 * density;
        shadePaint.setColor(0xAA000000);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(2 * density);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        resetCropWindow();
        invalidate();
    }

    /** With a fixed ratio the crop window stays square. */
    public void setFixedAspectRatio(boolean fixedAspectRatio) {
        // This stub always keeps the window square when the ratio is fixed, whereas the library
        // keeps the ratio set through setAspectRatio, which is 1:1 only by default.
        this.fixedAspectRatio = fixedAspectRatio;
        resetCropWindow();
        invalidate();
    }

    /** The part of the bitmap inside the crop window, or null when no bitmap is shown. */
    public Bitmap getCroppedImage() {
        if (bitmap == null) return null;
        int left = Math.max(0, Math.round(crop.left));
        int top = Math.max(0, Math.round(crop.top));
        int width = Math.max(1, Math.min(bitmap.getWidth() - left, Math.round(crop.width())));
        int height = Math.max(1, Math.min(bitmap.getHeight() - top, Math.round(crop.height())));
        if (fixedAspectRatio) {
            width = height = Math.min(width, height);
        }
        return Bitmap.createBitmap(bitmap, left, top, width, height);
    }

    /** The largest centred square with a fixed ratio, else the whole bitmap. */
    private void resetCropWindow() {
        if (bitmap == null) {
            crop.setEmpty();
            return;
        }
        float w = bitmap.getWidth(), h = bitmap.getHeight();
        if (fixedAspectRatio) {
            float side = Math.min(w, h);
            crop.set((w - side) / 2f, (h - side) / 2f, (w + side) / 2f, (h + side) / 2f);
        } else {
            crop.set(0, 0, w, h);
        }
    }

    /** Fits the bitmap inside the view, centred. */
    private void updateMatrix() {
        matrix.reset();
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) return;
        float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        matrix.postScale(scale, scale);
        matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2f,
                (getHeight() - bitmap.getHeight() * scale) / 2f);
        matrix.invert(inverse);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) return;
        updateMatrix();
        canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        RectF image = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF window = new RectF(crop);
        matrix.mapRect(image);
        matrix.mapRect(window);
        canvas.drawRect(image.left, image.top, image.right, window.top, shadePaint);
        canvas.drawRect(image.left, window.bottom, image.right, image.bottom, shadePaint);
        canvas.drawRect(image.left, window.top, window.left, window.bottom, shadePaint);
        canvas.drawRect(window.right, window.top, image.right, window.bottom, shadePaint);
        canvas.drawRect(window, borderPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                updateMatrix();
                dragMode = pickDragMode(event.getX(), event.getY());
                lastX = event.getX();
                lastY = event.getY();
                if (dragMode != NONE && getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return dragMode != NONE;
            case MotionEvent.ACTION_MOVE:
                if (dragMode == NONE) return false;
                float[] delta = {event.getX() - lastX, event.getY() - lastY};
                inverse.mapVectors(delta);
                lastX = event.getX();
                lastY = event.getY();
                drag(delta[0], delta[1]);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragMode = NONE;
                return true;
            default:
                return dragMode != NONE;
        }
    }

    /**
     * Only the four corners and the inside of the window can be grabbed in this stub, whereas the
     * library's view also resizes the window by dragging any of its edges.
     */
    private int pickDragMode(float x, float y) {
        RectF window = new RectF(crop);
        matrix.mapRect(window);
        if (near(x, y, window.left, window.top)) return TOP_LEFT;
        if (near(x, y, window.right, window.top)) return TOP_RIGHT;
        if (near(x, y, window.left, window.bottom)) return BOTTOM_LEFT;
        if (near(x, y, window.right, window.bottom)) return BOTTOM_RIGHT;
        return window.contains(x, y) ? MOVE : NONE;
    }

    private boolean near(float x, float y, float px, float py) {
        return Math.abs(x - px) <= touchRadius && Math.abs(y - py) <= touchRadius;
    }

    /** Moves the window or one corner by dx, dy bitmap pixels, keeping it inside the bitmap. */
    private void drag(float dx, float dy) {
        float w = bitmap.getWidth(), h = bitmap.getHeight();
        float min = Math.min(Math.min(w, h), Math.max(16f, Math.min(w, h) / 10f));
        if (dragMode == MOVE) {
            dx = Math.max(-crop.left, Math.min(w - crop.right, dx));
            dy = Math.max(-crop.top, Math.min(h - crop.bottom, dy));
            crop.offset(dx, dy);
            return;
        }
        boolean left = dragMode == TOP_LEFT || dragMode == BOTTOM_LEFT;
        boolean top = dragMode == TOP_LEFT || dragMode == TOP_RIGHT;
        float newWidth = crop.width() + (left ? -dx : dx);
        float newHeight = crop.height() + (top ? -dy : dy);
        float maxWidth = left ? crop.right : w - crop.left;
        float maxHeight = top ? crop.bottom : h - crop.top;
        newWidth = Math.max(min, Math.min(maxWidth, newWidth));
        newHeight = Math.max(min, Math.min(maxHeight, newHeight));
        if (fixedAspectRatio) {
            newWidth = newHeight = Math.min(Math.max(newWidth, newHeight), Math.min(maxWidth, maxHeight));
        }
        if (left) crop.left = crop.right - newWidth; else crop.right = crop.left + newWidth;
        if (top) crop.top = crop.bottom - newHeight; else crop.bottom = crop.top + newHeight;
    }
}
