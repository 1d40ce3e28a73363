/*
 * Checks the saved-images grid and the single-image screen, using PNG files written into an
 * external public folder named after the app. save writes a blank image of a chosen width so a
 * shown image can be told apart by width alone. The display screen takes its file from the static
 * RB_EditFrameImage.imageFile, which a grid tap sets and the display helper sets directly, so that
 * field must hold the file before the display activity is built. Native graphics mode makes the
 * bitmaps really encode and decode.
 */
package com.renmevan.tajmahalphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyWorkAndDisplayTest {

    /**
     * Height is fixed at 50 and width varies, so width alone identifies the saved file.
     */
    private File save(String name, int width) throws Exception {
        File folder = Environment.getExternalStoragePublicDirectory(
                RuntimeEnvironment.getApplication().getString(R.string.app_name));
        // Needed on the first save, since a fresh test environment has no folder yet.
        folder.mkdirs();
        File file = new File(folder, name);
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(width, 50, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /**
     * Opens the grid through the home screen's work button, with the intent home really sends.
     */
    private RB_MyWork openMyWork() {
        RB_StartActivity home = Robolectric.buildActivity(RB_StartActivity.class).setup().get();
        home.findViewById(R.id.btn_work).performClick();
        return Flow.next(home, RB_MyWork.class);
    }

    private static GridView grid(RB_MyWork myWork) {
        return (GridView) myWork.findViewById(R.id.grid_view);
    }

    @Test
    public void noFolderGivesAnEmptyGrid() {
        // Without any saved file the folder does not exist, and the grid must still build with
        // zero items.
        assertEquals(0, grid(openMyWork()).getAdapter().getCount());
    }

    @Test
    public void myWorkShowsEachSavedImageAndTapShowsIt() throws Exception {
        save("bike_frame_20260101_000000.png", 40);
        File second = save("bike_frame_20260101_000001.png", 60);
        RB_MyWork myWork = openMyWork();
        GridView grid = grid(myWork);
        // Each saved file gives one grid item, and each cell's image must hold a decoded bitmap.
        assertEquals(2, grid.getAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            ImageView cell = (ImageView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.image);
            assertNotNull(((BitmapDrawable) cell.getDrawable()).getBitmap());
        }
        // File order isn't asserted, so the tapped file is read back from imageFile and its width,
        // 60 or 40, is checked on the display screen.
        grid.performItemClick(null, 1, 1);
        RB_DisplayActivity display = Flow.next(myWork, RB_DisplayActivity.class);
        int width = RB_EditFrameImage.imageFile.equals(second) ? 60 : 40;
        assertEquals(width, ((ImageView) display.findViewById(R.id.iv_dis)).getDrawable().getIntrinsicWidth());

        // Back from the grid goes to the home screen.
        myWork.onBackPressed();
        Flow.next(myWork, RB_StartActivity.class);
    }

    /**
     * The static file is set first because the display screen reads it while being built.
     */
    private RB_DisplayActivity display(File file) {
        RB_EditFrameImage.imageFile = file;
        return Robolectric.buildActivity(RB_DisplayActivity.class).setup().get();
    }

    @Test
    public void bothShareButtonsSendTheFileAndBackGoesHome() throws Exception {
        File file = save("bike_frame_20260101_000002.png", 40);
        RB_DisplayActivity display = display(file);
        for (int id : new int[]{R.id.share, R.id.share_image}) {
            display.findViewById(id).performClick();
            Intent chooser = shadowOf(display).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
        }
        display.onBackPressed();
        Flow.next(display, RB_StartActivity.class);
    }

    @Test
    public void deleteAsksFirstThenDeletesAndGoesHome() throws Exception {
        File file = save("bike_frame_20260101_000003.png", 40);
        RB_DisplayActivity display = display(file);
        display.findViewById(R.id.delete).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        // No only closes the dialog; the file stays.
        ask.findViewById(R.id.btn_no).performClick();
        assertFalse(ask.isShowing());
        assertTrue(file.exists());

        display.findViewById(R.id.delete).performClick();
        // Yes deletes the file and finishes the screen, which then starts home.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        assertFalse(file.exists());
        assertTrue(display.isFinishing());
        Flow.next(display, RB_StartActivity.class);
    }
}
