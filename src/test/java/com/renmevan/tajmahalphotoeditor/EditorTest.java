/*
 * Robolectric tests for the frame editor. Each test starts from an editor that already holds a cut
 * photo and checks one of: choosing a frame, photo gestures, stickers, saving and failed saving,
 * the new-image alert, the blur helper, or the frame thumbnails. Colours are read back from drawn
 * bitmaps with a small tolerance per channel. Several tests end by checking which activity the
 * screen under test starts next.
 */
package com.renmevan.tajmahalphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renmevan.tajmahalphotoeditor.view.StickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * NATIVE graphics mode makes bitmaps hold real pixels, which the pixel checks in these tests need.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTest {


    private RB_EditFrameImage editor;
    private ViewGroup content;
    private ImageView photo;

    /** Cuts the square (50, 50) - (150, 150) out of a photo on the cut screen and takes it on. */
    @Before
    public void openEditorWithCut() throws Exception {
        editor = Flow.openEditor();
        // content is the root the tests send touches to; photo is the cut image under the frame.
        content = (ViewGroup) editor.findViewById(R.id.rl_content_root);
        photo = (ImageView) editor.findViewById(R.id.Image);
    }

    private static int resId(ImageView view) {
        // Reads which drawable resource the view's image was created from, so frames can be
        // compared by resource id.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void cutShowsUnderFrameOneAndEachThumbnailSetsItsFrame() {
        // Checks that the editor shows the very bitmap object held in RB_Utils.final_bitmap.
        assertSame(RB_Utils.final_bitmap, ((BitmapDrawable) photo.getDrawable()).getBitmap());
        ImageView frame = (ImageView) editor.findViewById(R.id.image);
        assertEquals(R.drawable.nt1, resId(frame));
        // Thumbnails frame_1 to frame_19 are looked up by name. Thumbnail i must set mThumbIds[i -
        // 1], so the view ids and the array must stay in the same order.
        for (int i = 1; i <= 19; i++) {
            editor.findViewById(editor.getResources().getIdentifier("frame_" + i, "id", editor.getPackageName())).performClick();
            assertEquals(editor.mThumbIds[i - 1].intValue(), resId(frame));
        }
    }

    @Test
    public void oneFingerDragsTwoFingersScaleAndTurnThePhoto() {
        // Touches land on the frame above the photo and fall through to it.
        Flow.touch(content, MotionEvent.ACTION_DOWN, 100, 100);
        Flow.touch(content, MotionEvent.ACTION_MOVE, 130, 120);
        Flow.touch(content, MotionEvent.ACTION_UP, 130, 120);
        // Bitmap pixel (0, 0) now sits at (30, 20), the drag's offset, so the photo started at the
        // view's origin.
        float[] origin = Flow.onScreen(photo, 0, 0);
        assertEquals(30, origin[0], 0.01);
        assertEquals(20, origin[1], 0.01);
        // 200 photo pixels span 100 screen pixels: the photo is drawn at half size.
        assertEquals(100, Flow.onScreen(photo, 200, 0)[0] - origin[0], 0.01);

        // Fingers 2.5 times as far apart, well after the last tap: 0.5 x 2.5 is held at 1.0.
        SystemClock.sleep(1000);
        // The fingers start 200 px apart. After 15 steps of 10 px outward on each side they are
        // 500 px apart, a ratio of 2.5.
        Flow.touch(content, MotionEvent.ACTION_DOWN, 60, 200);
        Flow.touch(content, Flow.POINTER_2_DOWN, 60, 200, 260, 200);
        for (int step = 1; step <= 15; step++)
            Flow.touch(content, MotionEvent.ACTION_MOVE, 60 - 10 * step, 200, 260 + 10 * step, 200);
        float[] m = new float[9];
        photo.getImageMatrix().getValues(m);
        // Scale is read as the length of the matrix's first column, which stays correct when the
        // matrix also turns.
        assertEquals(1.0, Math.hypot(m[Matrix.MSCALE_X], m[Matrix.MSKEW_Y]), 0.01);

        // The second finger goes a quarter turn round the first, and so does the photo.
        Flow.touch(content, MotionEvent.ACTION_MOVE, -90, 200, -90, 700);
        // Finger two was at (410, 200), 500 px right of finger one, and is now 500 px below it.
        // The distance is unchanged, so only the angle changed.
        photo.getImageMatrix().getValues(m);
        assertEquals(90, Math.toDegrees(Math.atan2(m[Matrix.MSKEW_Y], m[Matrix.MSCALE_X])), 0.5);
    }

    /**
     * Opens the picker from the editor, taps the cell at position, and feeds the picker's result
     * back with receiveResult. Returns content's last child, where the new sticker is expected.
     */
    private StickerView pickSticker(int position) {
        editor.findViewById(R.id.action_sticker_image).performClick();
        Intent pick = shadowOf(editor).getNextStartedActivity();
        RB_StickerSelectActivity picker = Robolectric.buildActivity(RB_StickerSelectActivity.class, pick).setup().get();
        RecyclerView grid = (RecyclerView) picker.findViewById(R.id.stickers_recycler_view);
        // Idling the main looper lets the RecyclerView lay out its cells before they are looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(20, grid.getAdapter().getItemCount());
        assertEquals(3, ((android.support.v7.widget.GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        View cell = grid.getLayoutManager().findViewByPosition(position);
        Bitmap shown = ((BitmapDrawable) ((ImageView) cell.findViewById(R.id.sticker_image)).getDrawable()).getBitmap();
        cell.performClick();
        assertTrue(picker.isFinishing());
        // The bitmap shown in the tapped cell must be the same object placed in
        // RB_Utils.selected_sticker.
        assertSame(shown, RB_Utils.selected_sticker);
        shadowOf(editor).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        StickerView sticker = (StickerView) content.getChildAt(content.getChildCount() - 1);
        return sticker;
    }

    private static boolean shows(View view, float x, float y) {
        // A point counts as shown when the view's drawn pixel there is not fully transparent.
        return Color.alpha(Flow.draw(view).getPixel((int) x, (int) y)) != 0;
    }

    @Test
    public void stickerIsPickedMovedScaledTurnedAndDeleted() {
        // Sticker 2 is a square filling 16..111 of its 128 pixels; it starts half the view wide,
        // in the middle.
        StickerView sticker = pickSticker(1);
        // scale is half the view width over the 128 px sticker. half is half the square's 95 px
        // side (16 to 111), 47.5 px, converted to screen pixels.
        float w = sticker.getWidth(), h = sticker.getHeight(), scale = w / 2 / 128, half = 47.5f * scale;
        float cx = w / 2, cy = h / 2;
        // Just inside the right edge is opaque; 10 px beyond it is not.
        assertTrue(shows(sticker, cx + half - 2, cy));
        assertFalse(shows(sticker, cx + half + 10, cy));

        // The body drags it by (-20, 30).
        assertTrue(Flow.touch(sticker, MotionEvent.ACTION_DOWN, cx, cy));
        Flow.touch(sticker, MotionEvent.ACTION_MOVE, cx - 20, cy + 30);
        Flow.touch(sticker, MotionEvent.ACTION_UP, cx - 20, cy + 30);
        cx -= 20;
        cy += 30;
        assertTrue(shows(sticker, cx - half + 2, cy));
        assertFalse(shows(sticker, cx + half + 2, cy));

        // The bottom-right handle pulled out to 1.5 times its distance scales it by 1.5...
        float corner = w / 4;
        // The sticker is half the view wide, so its bottom-right handle lies w/4 right of and
        // below the centre.
        Flow.touch(sticker, MotionEvent.ACTION_DOWN, cx + corner, cy + corner);
        Flow.touch(sticker, MotionEvent.ACTION_MOVE, cx + 1.5f * corner, cy + 1.5f * corner);
        // Opaque at 1.4 half sides but not at 1.6, so the square is now 1.5 times its size.
        assertTrue(shows(sticker, cx + 1.4f * half, cy));
        assertFalse(shows(sticker, cx + 1.6f * half, cy));
        // ...and carried an eighth of a turn round turns it: a corner of the square points right.
        float diagonal = 1.5f * corner * (float) Math.sqrt(2);
        // The handle moves from the diagonal to straight below the centre at the same distance: a
        // 45 degree turn with no further scale.
        Flow.touch(sticker, MotionEvent.ACTION_MOVE, cx, cy + diagonal);
        Flow.touch(sticker, MotionEvent.ACTION_UP, cx, cy + diagonal);
        // Turned 45 degrees, the square reaches 1.5 × √2 ≈ 2.12 half sides to the right, so a
        // point at 1.9 is still covered.
        assertTrue(shows(sticker, cx + 1.9f * half, cy));

        // A touch outside the sticker is left to the photo below.
        float[] before = Flow.onScreen(photo, 0, 0);
        // The sticker refuses this down, and the same touch sent to content drags the photo by 10
        // px.
        assertFalse(Flow.touch(sticker, MotionEvent.ACTION_DOWN, 2, 2));
        Flow.touch(content, MotionEvent.ACTION_DOWN, 2, 2);
        Flow.touch(content, MotionEvent.ACTION_MOVE, 12, 2);
        assertEquals(before[0] + 10, Flow.onScreen(photo, 0, 0)[0], 0.01);
        Flow.touch(content, MotionEvent.ACTION_UP, 12, 2);

        // The delete handle sits on the top-left corner, now straight above the centre.
        Flow.touch(sticker, MotionEvent.ACTION_DOWN, cx, cy);
        Flow.touch(sticker, MotionEvent.ACTION_UP, cx, cy);
        Flow.touch(sticker, MotionEvent.ACTION_DOWN, cx, cy - diagonal);
        // Deleting takes the sticker out of content altogether.
        assertNull(sticker.getParent());
    }

    @Test
    public void backFromStickerPickerGoesHome() {
        // The picker's back button must finish the picker and start the home screen.
        editor.findViewById(R.id.action_sticker_image).performClick();
        RB_StickerSelectActivity picker = Flow.next(editor, RB_StickerSelectActivity.class);
        picker.findViewById(R.id.ic_back).performClick();
        assertTrue(picker.isFinishing());
        Flow.next(picker, RB_StartActivity.class);
    }

    private Bitmap savedImage() {
        // Saved files go in the public folder named after the app, as PNGs named with an
        // eight-digit and a six-digit group.
        File folder = Environment.getExternalStoragePublicDirectory(editor.getString(R.string.app_name));
        assertEquals(folder, RB_EditFrameImage.imageFile.getParentFile());
        assertTrue(RB_EditFrameImage.imageFile.getName().matches("bike_frame_\\d{8}_\\d{6}\\.png"));
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap saved = BitmapFactory.decodeFile(RB_EditFrameImage.imageFile.getPath(), options);
        // outMimeType confirms the file really is PNG data, not just a file named .png.
        assertEquals("image/png", options.outMimeType);
        return saved;
    }

    private static void assertColour(int expected, int actual) {
        // Each channel may differ by up to 3, for rounding in drawing and blending.
        assertEquals(Color.alpha(expected), Color.alpha(actual), 3);
        assertEquals(Color.red(expected), Color.red(actual), 3);
        assertEquals(Color.green(expected), Color.green(actual), 3);
        assertEquals(Color.blue(expected), Color.blue(actual), 3);
    }

    @Test
    public void saveDrawsFramePhotoAndStickerWithoutHandlesAndShowsTheFile() {
        // The cut moves by (10, 240) at half size: its pixel (100, 100) lands on (60, 290), clear of
        // the frame's ring and the sticker in the middle.
        Flow.stroke(content, 50, 50, 60, 290);
        StickerView sticker = pickSticker(1);
        // The frame resource is decoded on its own so its pixels can be compared with the saved
        // image.
        Bitmap frame = BitmapFactory.decodeResource(editor.getResources(), R.drawable.nt1);

        editor.findViewById(R.id.action_save_image).performClick();
        Bitmap saved = savedImage();
        ImageView frameView = (ImageView) editor.findViewById(R.id.image);
        // The saved image has the frame view's size, so view pixels map one to one onto it.
        assertEquals(frameView.getWidth(), saved.getWidth());
        assertEquals(frameView.getHeight(), saved.getHeight());
        assertColour(frame.getPixel(0, 0), saved.getPixel(2, 2));
        assertColour(RB_Utils.final_bitmap.getPixel(100, 100), saved.getPixel(60, 290));
        int cx = sticker.getWidth() / 2, cy = sticker.getHeight() / 2;
        // The sticker's centre pixel, (64, 64) of 128, must come through at the centre of the
        // view.
        assertColour(RB_Utils.selected_sticker.getPixel(64, 64), saved.getPixel(cx, cy));
        // Where the delete handle would be, the white of the page.
        assertColour(Color.WHITE, saved.getPixel(cx - cx / 2, cy - cx / 2));
        // After a successful save the save button is hidden.
        assertEquals(View.GONE, editor.findViewById(R.id.action_save_image).getVisibility());

        RB_DisplayActivity display = Flow.next(editor, RB_DisplayActivity.class);
        // The display screen shows an image as wide as the saved file.
        assertEquals(saved.getWidth(), ((ImageView) display.findViewById(R.id.iv_dis)).getDrawable().getIntrinsicWidth());
    }

    @Test
    public void saveThatFailsKeepsTheEditorOpenAndSaysSo() throws Exception {
        // The app's folder is one where no one, not even root, can write a file.
        File folder = Environment.getExternalStoragePublicDirectory(editor.getString(R.string.app_name));
        // The empty folder is replaced by a symbolic link to /proc, where creating a file fails.
        assertTrue(folder.delete());
        Files.createSymbolicLink(folder.toPath(), Paths.get("/proc"));
        editor.findViewById(R.id.action_save_image).performClick();
        // A failed save must show this toast, start no activity and leave the save button visible.
        assertEquals("Image not saved", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(editor).getNextStartedActivity());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.action_save_image).getVisibility());
    }

    private void answerNewImageAlert(int button) {
        editor.findViewById(R.id.action_add_image).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Idling the main looper lets the work posted after the click finish before the checks
        // run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void newImageAlertYesSavesFirst() {
        answerNewImageAlert(DialogInterface.BUTTON_POSITIVE);
        // Yes saves an image the width of the frame view and then opens the display screen.
        assertEquals(editor.findViewById(R.id.image).getWidth(), savedImage().getWidth());
        Flow.next(editor, RB_DisplayActivity.class);
    }

    @Test
    public void newImageAlertNoAndBackGoHomeWithoutSaving() {
        RB_EditFrameImage.imageFile = null;
        answerNewImageAlert(DialogInterface.BUTTON_NEGATIVE);
        Flow.next(editor, RB_StartActivity.class);
        File folder = Environment.getExternalStoragePublicDirectory(editor.getString(R.string.app_name));
        // No saves nothing: the folder is either absent or empty.
        assertTrue(!folder.exists() || folder.list().length == 0);

        // Back from the editor also goes home.
        editor.onBackPressed();
        Flow.next(editor, RB_StartActivity.class);
    }

    @Test
    public void blureimgFeathersTheEdges() {
        Bitmap red = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        Bitmap soft = RB_EditFrameImage.Blureimg(red, 10);
        assertColour(Color.RED, soft.getPixel(50, 50));
        // The centre stays solid red, while alpha rises from the border pixel to the pixel ten in
        // and is still below full there.
        int outside = Color.alpha(soft.getPixel(0, 50)), edge = Color.alpha(soft.getPixel(10, 50));
        assertTrue(outside < edge && edge < 255);
    }

    @Test
    public void frameThumbnailShowsFrameAndTapOpensEditor() {
        // Row 3 must show nt4, since positions count from 0.
        View row = editor.RBFrameThumbAdapter.getView(3, null, content);
        ImageView thumb = (ImageView) row.findViewById(R.id.frme_image);
        assertEquals(R.drawable.nt4, resId(thumb));
        thumb.performClick();
        // The tap stores the position in RB_Utils.position, then finishes this editor and starts a
        // new one.
        assertEquals(3, RB_Utils.position);
        assertTrue(editor.isFinishing());
        Flow.next(editor, RB_EditFrameImage.class);
    }
}
