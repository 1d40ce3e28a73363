package com.renmevan.tajmahalphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;

/** Follows the app from screen to screen as a user would. */
final class Flow {

    private Flow() {
    }

    /** The activity that from started last, opened as the app would open it. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // Drops what the new screen started by itself, such as the permission request.
        shadowOf(activity).clearNextStartedActivities();
        return activity;
    }

    /** Runs the main looper until the condition holds, while background work goes on. */
    static void idleUntil(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
