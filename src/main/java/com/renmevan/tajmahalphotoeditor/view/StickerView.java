/*
 * Draws one bitmap through its own matrix and lets the user drag it, scale and turn it with a
 * corner handle, or delete it with another handle. ACTION_DOWN picks a mode from where the finger
 * lands, each ACTION_MOVE applies that mode to matrix, and ACTION_UP or ACTION_CANCEL resets it.
 * The listener hears about delete, edit and bring-to-front; subclasses override the notify methods
 * to route these elsewhere and to act on a double tap. A bitmap must be set before the view draws
 * or is touched.
 */
package com.renmevan.tajmahalphotoeditor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * A bitmap laid over the photo at its own matrix. In edit mode it shows a border, a delete handle
 * at its top-left corner and a handle at its bottom-right corner that scales and turns it about
 * its centre. A touch on the body drags it; a touch outside it is left to the views below.
 */
public class StickerView extends View {

    public interface OperationListener {
        void onDeleteClick();

        void onEdit(StickerView stickerView);

        void onTop(StickerView stickerView);
    }

    /**
     * Touch modes chosen on ACTION_DOWN and read by ACTION_MOVE.
     */
    private static final int NONE = 0, DRAG = 1, TRANSFORM = 2;

    protected Bitmap bitmap;
    /**
     * Maps bitmap pixels to view pixels. Every drag, scale and turn is post-multiplied onto it, so
     * each change happens in screen space.
     */
    protected final Matrix matrix = new Matrix();
    private boolean inEdit;
    private OperationListener operationListener;
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint deletePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint transformPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 14 dp converted to pixels. A touch within 1.5 times this distance of a handle's centre
     * counts as a hit on that handle.
     */
    private final float handleRadius;
    private int mode = NONE;
    /**
     * Position of the previous event, so each move applies only the change since that event.
     */
    private float lastX, lastY;
    /**
     * Event time of the last down on the body, compared with the next one to detect a double tap.
     */
    private long lastDownTime;

    public StickerView(Context context) {
        super(context);
        handleRadius = 14 * getResources().getDisplayMetrics().density;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        borderPaint.setColor(Color.WHITE);
        deletePaint.setColor(Color.RED);
        transformPaint.setColor(Color.BLUE);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    /**
     * The bitmap starts at half the view's width, in its centre.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // This runs only on the first layout, when the old width is 0, so later size changes keep
        // the user's placement. If the bitmap arrives after that first layout, the matrix stays
        // identity. Example: a 400 px view and a 128 px bitmap give a scale of 400 / 2 / 128 =
        // 1.5625, an image 200 px wide offset 100 px from the left.
        if (oldw == 0 && bitmap != null) {
            float scale = w / 2.0f / bitmap.getWidth();
            matrix.setScale(scale, scale);
            matrix.postTranslate((w - bitmap.getWidth() * scale) / 2, (h - bitmap.getHeight() * scale) / 2);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(bitmap, matrix, null);
        if (inEdit) {
            float[] c = corners();
            // Draws the four edges: i steps through the corner pairs, and the modulo wraps the
            // last corner back to the first.
            for (int i = 0; i < 8; i += 2)
                canvas.drawLine(c[i], c[i + 1], c[(i + 2) % 8], c[(i + 3) % 8], borderPaint);
            // The handles sit on the mapped corners, so they follow every scale and turn.
            canvas.drawCircle(c[0], c[1], handleRadius, deletePaint);
            canvas.drawCircle(c[4], c[5], handleRadius, transformPaint);
        }
    }

    /** The bitmap's corners on screen: top-left, top-right, bottom-right, bottom-left. */
    private float[] corners() {
        float w = bitmap.getWidth(), h = bitmap.getHeight();
        float[] c = {0, 0, w, 0, w, h, 0, h};
        matrix.mapPoints(c);
        return c;
    }

    private boolean near(float x, float y, float px, float py) {
        // Example: a 14 dp handle is hit anywhere within 21 dp of its centre.
        return Math.hypot(x - px, y - py) <= handleRadius * 1.5;
    }

    private boolean onBody(float x, float y) {
        // The touch is mapped back into bitmap pixels. A turned or scaled bitmap is therefore
        // hit-tested by its true outline, not its bounding box.
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] p = {x, y};
        inverse.mapPoints(p);
        return p[0] >= 0 && p[1] >= 0 && p[0] <= bitmap.getWidth() && p[1] <= bitmap.getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[] c = corners();
                // Handles are tested before the body, and only in edit mode. Where both handles
                // are in reach, delete wins.
                if (inEdit && near(x, y, c[0], c[1])) {
                    mode = NONE;
                    // mode stays NONE, so the moves that follow this down change nothing.
                    notifyDelete();
                } else if (inEdit && near(x, y, c[4], c[5])) {
                    mode = TRANSFORM;
                } else if (onBody(x, y)) {
                    mode = DRAG;
                    notifyEdit();
                    notifyTop();
                    // Two downs on the body closer together than the platform's double-tap timeout
                    // count as a click.
                    if (event.getEventTime() - lastDownTime < ViewConfiguration.getDoubleTapTimeout())
                        notifyClick();
                    lastDownTime = event.getEventTime();
                } else {
                    // Returning false refuses the gesture, so the rest of it goes to the views
                    // below.
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    matrix.postTranslate(x - lastX, y - lastY);
                } else if (mode == TRANSFORM) {
                    // The bitmap's centre on screen is the fixed point for both the scale and the
                    // turn.
                    float[] centre = {bitmap.getWidth() / 2.0f, bitmap.getHeight() / 2.0f};
                    matrix.mapPoints(centre);
                    double before = Math.hypot(lastX - centre[0], lastY - centre[1]);
                    double after = Math.hypot(x - centre[0], y - centre[1]);
                    double turn = Math.atan2(y - centre[1], x - centre[0]) - Math.atan2(lastY - centre[1], lastX - centre[0]);
                    // Scaling by the ratio of the distances from the centre keeps the handle under
                    // the finger. Example: moving from 100 px to 150 px away from the centre
                    // scales by 1.5.
                    matrix.postScale((float) (after / before), (float) (after / before), centre[0], centre[1]);
                    // The atan2 difference is in radians. A step across the ±π seam gives a turn
                    // of nearly 360 degrees, which is the same rotation as the short one.
                    matrix.postRotate((float) Math.toDegrees(turn), centre[0], centre[1]);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Resetting mode means a stray move without a new down does nothing.
                mode = NONE;
                break;
        }
        // Stored on every event, the starting down included, so the first move is measured from
        // the touch point.
        lastX = x;
        lastY = y;
        return true;
    }

    /**
     * The view does nothing itself here; it only tells the listener.
     */
    protected void notifyDelete() {
        operationListener.onDeleteClick();
    }

    protected void notifyEdit() {
        operationListener.onEdit(this);
    }

    /**
     * Called on each down on the body, right after notifyEdit.
     */
    protected void notifyTop() {
        operationListener.onTop(this);
    }

    /** A double tap on the body; a sticker has nothing to do with it. */
    protected void notifyClick() {
    }
}
