/*
 * Tests the move and rotate gesture detectors by sending synthetic touches to a plain View whose
 * listener feeds every event to both of them. Their listeners record each focus delta as an x, y
 * pair in `moves` and each rotation delta in `turns`, which the tests then compare with
 * hand-worked values.
 */
package com.renmevan.tajmahalphotoeditor.touch;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.View;

import com.renmevan.tajmahalphotoeditor.Flow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GestureDetectorTest {

    /**
     * With no pointer index in its bits, this action means the finger at index 0 lifts.
     */
    private static final int POINTER_1_UP = MotionEvent.ACTION_POINTER_UP;

    /**
     * Each `onMove` call adds two entries, x then y.
     */
    private final List<Float> moves = new ArrayList<Float>();
    private final MoveGestureDetector move = new MoveGestureDetector(RuntimeEnvironment.getApplication(),
            new MoveGestureDetector.SimpleOnMoveGestureListener() {
                @Override
                public boolean onMove(MoveGestureDetector detector) {
                    moves.add(detector.getFocusDelta().x);
                    moves.add(detector.getFocusDelta().y);
                    return true;
                }
            });
    private final List<Float> turns = new ArrayList<Float>();
    private final RotateGestureDetector rotate = new RotateGestureDetector(RuntimeEnvironment.getApplication(),
            new RotateGestureDetector.SimpleOnRotateGestureListener() {
                @Override
                public boolean onRotate(RotateGestureDetector detector) {
                    turns.add(detector.getRotationDegreesDelta());
                    return true;
                }
            });

    /** Feeds both detectors, as the editor's photo does. */
    private final View photo = new View(RuntimeEnvironment.getApplication());

    {
        // Both detectors see every event, in the same order.
        photo.setOnTouchListener((v, event) -> {
            move.onTouchEvent(event);
            rotate.onTouchEvent(event);
            return true;
        });
    }

    private void touch(int action, float... xy) {
        Flow.touch(photo, action, xy);
    }

    @Test
    public void focusDeltaFollowsTheFingersMeanWithoutJumpsWhenFingersComeOrGo() {
        // Trace: a move from (0, 0) gives (10, 5). The second finger shifts the mean from (10, 5)
        // to (60, 5) without a move. The next move takes the mean to (70, 15), giving (10, 10).
        // The lift shifts the focus to (120, 25) without a move, and the last move gives (5, 0).
        touch(MotionEvent.ACTION_DOWN, 0, 0);
        touch(MotionEvent.ACTION_MOVE, 10, 5);
        touch(Flow.POINTER_2_DOWN, 10, 5, 110, 5);
        touch(MotionEvent.ACTION_MOVE, 20, 5, 120, 25);
        touch(POINTER_1_UP, 20, 5, 120, 25);
        touch(MotionEvent.ACTION_MOVE, 125, 25);
        assertEquals(java.util.Arrays.asList(10f, 5f, 10f, 10f, 5f, 0f), moves);
    }

    @Test
    public void rotationDeltaIsTheTurnOfTheLineBetweenTwoFingersTakenTheShortWayRound() {
        touch(MotionEvent.ACTION_DOWN, 0, 0);
        // A one-finger move produces no turn, which is why only three are counted.
        touch(MotionEvent.ACTION_MOVE, 0, 0);
        touch(Flow.POINTER_2_DOWN, 0, 0, 100, 0);
        // A clockwise quarter turn on screen is -90.
        touch(MotionEvent.ACTION_MOVE, 0, 0, 0, 100);
        // From 170 to -170 degrees is 20 degrees on, not 340 back.
        touch(MotionEvent.ACTION_MOVE, 0, 0, -98.48f, 17.36f);
        touch(MotionEvent.ACTION_MOVE, 0, 0, -98.48f, -17.36f);
        // Each of the three two-finger moves reports exactly one rotation delta.
        assertEquals(3, turns.size());
        assertEquals(-90, turns.get(0), 0.01);
        assertEquals(-20, turns.get(2), 0.05);
    }
}
