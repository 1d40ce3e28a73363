package com.renmevan.tajmahalphotoeditor.touch;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Follows the line between the first two fingers and reports the degrees it turned since the last
 * event, positive for a counter-clockwise turn on screen.
 */
public class RotateGestureDetector {

    public static class SimpleOnRotateGestureListener {
        public boolean onRotate(RotateGestureDetector detector) {
            return false;
        }
    }

    private final SimpleOnRotateGestureListener listener;
    private double angle;
    private float degreesDelta;

    public RotateGestureDetector(Context context, SimpleOnRotateGestureListener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (event.getPointerCount() < 2 || action == MotionEvent.ACTION_POINTER_UP)
            return false;
        double current = Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
        boolean handled = false;
        if (action == MotionEvent.ACTION_MOVE) {
            double delta = angle - current;
            // A turn across the -180/180 seam is the short way round.
            if (delta > 180) delta -= 360;
            if (delta < -180) delta += 360;
            degreesDelta = (float) delta;
            handled = listener.onRotate(this);
        }
        angle = current;
        return handled;
    }

    public float getRotationDegreesDelta() {
        return degreesDelta;
    }
}
