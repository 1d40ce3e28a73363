package com.renmevan.tajmahalphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.renmevan.tajmahalphotoeditor.crop.RB_CutView;
import com.renmevan.tajmahalphotoeditor.crop.RB_Cut_Activity;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;

/** Follows the app from screen to screen as a user would. */
public final class Flow {

    /** A second finger going down. */
    public static final int POINTER_2_DOWN = MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;

    private Flow() {
    }

    /** The activity that from started last, opened as the app would open it. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Drops what the new screen started by itself, such as the permission request.
        shadowOf(activity).clearNextStartedActivities();
        return activity;
    }

    /**
     * Shoots a 200 x 200 photo, coloured rgb(x, y, 128) at (x, y), with the home screen's camera
     * and opens the cut screen with it loaded.
     */
    public static RB_Cut_Activity openCutScreen() throws Exception {
        RB_StartActivity home = Robolectric.buildActivity(RB_StartActivity.class).setup().get();
        home.findViewById(R.id.btn_camera).performClick();
        Intent capture = shadowOf(home).getNextStartedActivity();
        Bitmap photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++)
            for (int y = 0; y < 200; y++)
                photo.setPixel(x, y, Color.rgb(x, y, 128));
        File file = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        FileOutputStream out = new FileOutputStream(file);
        photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        shadowOf(home).receiveResult(capture, Activity.RESULT_OK, null);

        RB_Cut_Activity cut = next(home, RB_Cut_Activity.class);
        final RB_CutView view = (RB_CutView) cut.findViewById(R.id.image_view_bg);
        idleUntil(() -> view.source != null && view.getWidth() > 0);
        return cut;
    }

    /** Bitmap coordinates of the view's image to the view's, where a finger touches them. */
    public static float[] onScreen(ImageView view, float... bitmapXy) {
        float[] p = bitmapXy.clone();
        view.getImageMatrix().mapPoints(p);
        return p;
    }

    /** Outlines the square (50, 50) - (150, 150) of the photo and crops it. */
    public static void cutOutSquare(RB_Cut_Activity cut) {
        RB_CutView view = (RB_CutView) cut.findViewById(R.id.image_view_bg);
        stroke(view, onScreen(view, 50, 50, 150, 50, 150, 150, 50, 150));
        cut.findViewById(R.id.btn_crop).performClick();
    }

    /** Takes the square cut out by cutOutSquare on to the editor. */
    public static RB_EditFrameImage openEditor() throws Exception {
        RB_Cut_Activity cut = openCutScreen();
        cutOutSquare(cut);
        cut.findViewById(R.id.btn_done_final).performClick();
        cut.findViewById(R.id.btn_done).performClick();
        return next(cut, RB_EditFrameImage.class);
    }

    /** The view as it draws itself. */
    public static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new android.graphics.Canvas(bitmap));
        return bitmap;
    }

    /** Runs the main looper until the condition holds, while background work goes on. */
    public static void idleUntil(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Sends one touch event to the view: the first pair of numbers is the pointer the action is
     * about, each further pair another finger.
     */
    public static boolean touch(View view, int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = coords[i].size = 1;
        }
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        return view.dispatchTouchEvent(event);
    }

    /** A finger drawn along the points, from down to up. */
    public static void stroke(View view, float... xy) {
        touch(view, MotionEvent.ACTION_DOWN, xy[0], xy[1]);
        for (int i = 2; i < xy.length; i += 2)
            touch(view, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]);
        touch(view, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
    }
}
