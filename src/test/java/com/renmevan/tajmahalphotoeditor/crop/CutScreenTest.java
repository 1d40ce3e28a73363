/*
 * Robolectric tests that drive the crop screen as a user would, through the shared Flow helpers,
 * and then read back real pixels, view visibility and toasts. Each test starts from a freshly
 * opened cut screen. Most tests first outline a square and crop it, then work on `view.cropped`.
 * The assertions rely on the test photo's red channel tracking its x and its green channel
 * tracking its y, as the first test checks.
 */
package com.renmevan.tajmahalphotoeditor.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.renmevan.tajmahalphotoeditor.Flow;
import com.renmevan.tajmahalphotoeditor.R;
import com.renmevan.tajmahalphotoeditor.RB_EditFrameImage;
import com.renmevan.tajmahalphotoeditor.RB_StartActivity;
import com.renmevan.tajmahalphotoeditor.RB_Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * NATIVE graphics mode makes Robolectric render real pixels, so the bitmaps, the drawn tray and
 * the brush circle can be read back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CutScreenTest {

    private RB_Cut_Activity cut;
    private RB_CutView view;

    @Before
    public void openPhotoFromCamera() throws Exception {
        // The view is taken from the activity that `Flow.openCutScreen` returns, so every test
        // works on the same screen the buttons act on.
        cut = Flow.openCutScreen();
        view = cut.RBCutView;
    }

    /**
     * Takes any number of photo x, y pairs and returns their screen positions, so it can feed
     * `Flow.touch` and `Flow.stroke` directly.
     */
    private float[] onScreen(float... bitmapXy) {
        return Flow.onScreen(view, bitmapXy);
    }

    private void outlineAndCrop() {
        Flow.cutOutSquare(cut);
    }

    /**
     * Reads `view.cropped`, so it only has meaning after a crop has run.
     */
    private int alpha(int x, int y) {
        return Color.alpha(view.cropped.getPixel(x, y));
    }

    /** The preview tray's pixel dx screen pixels right of its centre. */
    private int inTray(int dx) {
        // The tray is rendered to a bitmap and read along its middle row; dx counts screen pixels,
        // not photo pixels.
        Bitmap tray = Flow.draw(view.prView);
        return tray.getPixel(tray.getWidth() / 2 + dx, tray.getHeight() / 2);
    }

    /** Two fingers 100 pixels apart about (x, y) spread to 200: the image doubles about that point. */
    private void pinchToTwice(float x, float y) {
        // The fingers start 100 apart and end 200 apart, and their midpoint stays at x throughout,
        // so the span ratio of 2 becomes the zoom about (x, y).
        Flow.touch(view, MotionEvent.ACTION_DOWN, x - 50, y);
        Flow.touch(view, Flow.POINTER_2_DOWN, x - 50, y, x + 50, y);
        Flow.touch(view, MotionEvent.ACTION_MOVE, x - 100, y, x + 100, y);
    }

    /** Screen pixels per photo pixel. */
    private float scale() {
        // Measures how far apart photo x 0 and x 200 land on screen; if they are 400 screen pixels
        // apart, the scale is 2.
        return (onScreen(200, 0)[0] - onScreen(0, 0)[0]) / 200;
    }

    @Test
    public void photoLoadsAndOutlineCutsItOut() {
        assertSame(view.source, ((BitmapDrawable) view.getDrawable()).getBitmap());
        assertEquals(200, view.source.getWidth());
        // The tolerance of 8 allows for colour loss when the photo is decoded.
        assertEquals(100, Color.red(view.source.getPixel(100, 60)), 8);

        // While the finger is down, the tray shows the photo under it at the view's scale.
        Flow.touch(view, MotionEvent.ACTION_DOWN, onScreen(50, 50));
        assertEquals(View.VISIBLE, cut.findViewById(R.id.preview_tray).getVisibility());
        assertEquals(50, Color.red(inTray(0)), 2);
        assertEquals(50, Color.green(inTray(0)), 2);
        // Twenty screen pixels right of the finger is 20 / scale photo pixels further along; at a
        // scale of 2 the red would be 60.
        assertEquals(50 + 20 / scale(), Color.red(inTray(20)), 2);
        outlineAndCrop();
        // Pixels inside the square keep the photo's colour exactly, and pixels outside it are
        // fully transparent.
        assertEquals(view.source.getPixel(100, 100), view.cropped.getPixel(100, 100));
        assertEquals(view.source.getPixel(60, 140), view.cropped.getPixel(60, 140));
        assertEquals(0, alpha(20, 100));
        assertEquals(0, alpha(180, 180));
        assertEquals(View.VISIBLE, cut.findViewById(R.id.after_edit).getVisibility());
        assertSame(view.cropped, ((BitmapDrawable) view.getDrawable()).getBitmap());
    }

    @Test
    public void cropWithoutOutlineSaysSo() {
        cut.findViewById(R.id.btn_crop).performClick();
        assertEquals("Image not Cropping", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, cut.findViewById(R.id.after_edit).getVisibility());
    }

    @Test
    public void outlineFollowsTheImageWhenZoomed() {
        // A zoomed and moved image still cuts what is under the finger.
        view.crop = false;
        // With crop off and zoom on, two fingers move the image instead of drawing an outline.
        view.enableZoom = true;
        Flow.touch(view, MotionEvent.ACTION_DOWN, 100, 100);
        Flow.touch(view, Flow.POINTER_2_DOWN, 100, 100, 140, 100);
        // The finger span grows from 40 to 80 and the midpoint moves from (120, 100) to (130,
        // 120), so the image is doubled and shifted.
        Flow.touch(view, MotionEvent.ACTION_MOVE, 90, 120, 170, 120);
        Flow.touch(view, MotionEvent.ACTION_UP, 90, 120);
        view.crop = true;
        view.enableZoom = false;
        outlineAndCrop();
        // `xMin` and `yMax` come out in photo pixels, so the outline drawn on the moved image is
        // mapped back through the zoom.
        assertEquals(50, view.xMin, 0.5);
        assertEquals(150, view.yMax, 0.5);
        assertEquals(view.source.getPixel(100, 100), view.cropped.getPixel(100, 100));
        assertEquals(0, alpha(40, 100));
    }

    @Test
    public void dragAndPinchMoveTheImage() {
        outlineAndCrop();
        // The cut opens in zoom mode, and the zoom button says so.
        ImageView zoom = (ImageView) cut.findViewById(R.id.img_view);
        // The zoom button's drawable, identified by its resource id, shows that zoom mode is
        // active once the cut is made.
        assertEquals(R.drawable.new_zoom_unpresed, shadowOf(zoom.getDrawable()).getCreatedFromResId());
        float[] before = onScreen(100, 100);
        // A drag of (+30, -10) screen pixels moves the photo point under it by the same amount.
        Flow.stroke(view, 100, 100, 130, 90);
        float[] after = onScreen(100, 100);
        assertEquals(before[0] + 30, after[0], 0.5);
        assertEquals(before[1] - 10, after[1], 0.5);

        float width = 200 * scale();
        pinchToTwice(150, 200);
        assertEquals(2 * width, 200 * scale(), 0.5);
    }

    @Test
    public void eraseClearsAlongTheFingerAndUndoBringsStrokesBack() {
        outlineAndCrop();
        // The wipe button switches touches from moving the image to erasing.
        cut.findViewById(R.id.img_btn_wipe).performClick();
        // The tray shows the cut under the finger, and the erasing as it happens.
        Flow.touch(view, MotionEvent.ACTION_DOWN, onScreen(140, 70));
        // At first the tray shows the opaque cut under the finger, photo pixel (140, 70).
        assertEquals(255, Color.alpha(inTray(0)));
        assertEquals(140, Color.red(inTray(0)), 2);
        assertEquals(70, Color.green(inTray(0)), 2);
        Flow.touch(view, MotionEvent.ACTION_MOVE, onScreen(60, 70));
        // After moving the finger along y = 70, the tray point under the finger is already erased,
        // before the finger lifts.
        assertEquals(0, Color.alpha(inTray(0)));
        Flow.touch(view, MotionEvent.ACTION_UP, onScreen(60, 70));
        Flow.stroke(view, onScreen(60, 130, 140, 130));
        // The brush seek bar starts at 40: pixels within 20 screen pixels of the stroke go.
        assertEquals(0, alpha(100, 70));
        // Fifteen screen pixels below the second stroke lies inside the brush radius of 20; at a
        // scale of 2 that is photo y 137.
        assertEquals(0, alpha(100, (int) (130 + 15 / scale())));
        assertEquals(255, alpha(100, 100));
        // Each finger stroke adds one entry to `allPath`, and undo removes the last one.
        assertEquals(2, view.allPath.size());

        cut.findViewById(R.id.btn_undo).performClick();
        assertEquals(255, alpha(100, 130));
        assertEquals(0, alpha(100, 70));
        assertEquals(1, view.allPath.size());
        // Undo redraws into the same cropped bitmap, which stays the one on display.
        assertSame(view.cropped, ((BitmapDrawable) view.getDrawable()).getBitmap());

        cut.findViewById(R.id.btn_undo).performClick();
        assertEquals(255, alpha(100, 70));
    }

    @Test
    public void brushSeekBarSizesStrokePreviewAndPointer() {
        outlineAndCrop();
        // Brush radius is half the seek bar's progress, so 80 gives 40, and the pointer circle is
        // drawn to that radius.
        cut.brushSeekBar.setProgress(80);
        assertEquals(40, cut.cropBrushImageView.circleRad, 0);
        int centre = view.fakeCircle.getWidth() / 2;
        assertNotEquals(0, Color.alpha(view.fakeCircle.getPixel(centre + 35, centre)));
        assertEquals(0, Color.alpha(view.fakeCircle.getPixel(centre + 45, centre)));

        // Zoomed to twice the fitted size, a stroke clears a band as wide on screen as the circle.
        float[] at = onScreen(100, 100);
        float fitted = scale();
        // The pinch is centred on photo point (100, 100), so that point stays put while the scale
        // doubles.
        pinchToTwice(at[0], at[1]);
        assertEquals(2 * fitted, scale(), 0.01);
        cut.findViewById(R.id.img_btn_wipe).performClick();
        Flow.stroke(view, onScreen(100, 60, 100, 140));
        // The cleared band is set in screen pixels, not photo pixels, so at twice the zoom it
        // covers half as many photo pixels.
        assertEquals(0, alpha((int) (100 + 35 / scale()), 100));
        assertEquals(255, alpha((int) (100 + 45 / scale()), 100));
    }

    @Test
    public void featherBlursTheEdgeAndDoneOpensTheEditor() throws Exception {
        outlineAndCrop();
        // The final done button opens the feather tray before anything is saved.
        cut.findViewById(R.id.btn_done_final).performClick();
        assertEquals(View.VISIBLE, cut.findViewById(R.id.feather_tray).getVisibility());
        // Six pixels outside the outline: clear with a hard edge, tinted by a blur of 40 / 4.
        assertEquals(0, alpha(44, 100));
        cut.featherSeekBar.setProgress(40);
        // Feathering finishes asynchronously, so the test waits until the edge pixel changes
        // before it asserts.
        Flow.idleUntil(() -> alpha(44, 100) > 0);
        assertTrue(alpha(44, 100) > 0);
        assertTrue(alpha(56, 100) < 255);
        assertEquals(255, alpha(100, 100));

        cut.findViewById(R.id.btn_done).performClick();
        // Done stores the feathered cut in `RB_Utils.final_bitmap`, and the next screen must be
        // the frame editor.
        assertTrue(RB_Utils.final_bitmap.sameAs(view.cropped));
        Flow.next(cut, RB_EditFrameImage.class);
    }

    @Test
    public void backStepsThroughTheStagesThenGoesHome() {
        outlineAndCrop();
        cut.findViewById(R.id.btn_done_final).performClick();

        // A feather still being drawn when back is pressed does not land on the restored cut.
        List<Runnable> drawing = new ArrayList<>();
        // AsyncTask work is collected in the list instead of being run, which keeps the feather
        // task pending across the back press.
        ShadowPausedAsyncTask.overrideExecutor(drawing::add);
        cut.featherSeekBar.setProgress(40);
        cut.onBackPressed();
        // The stale task runs and the main looper delivers its result only after back was pressed;
        // a transparent edge pixel shows that result was dropped.
        drawing.get(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, alpha(44, 100));
        assertEquals(View.VISIBLE, cut.findViewById(R.id.after_edit).getVisibility());
        assertEquals(View.INVISIBLE, cut.findViewById(R.id.feather_tray).getVisibility());

        // Back from editing resets the cut: the uncut photo and a fresh outline.
        cut.onBackPressed();
        assertEquals(View.VISIBLE, cut.findViewById(R.id.buttons).getVisibility());
        assertSame(view.source, ((BitmapDrawable) view.getDrawable()).getBitmap());
        assertTrue(view.crop);
        assertEquals(0, alpha(100, 100));

        // The third back press finishes the activity, and the start screen must come next.
        cut.onBackPressed();
        assertTrue(cut.isFinishing());
        Flow.next(cut, RB_StartActivity.class);
    }
}
