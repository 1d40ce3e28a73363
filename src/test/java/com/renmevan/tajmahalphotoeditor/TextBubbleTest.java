/*
 * Exercises the text bubble on the editor: adding, dragging and deleting it, editing its text in
 * the input dialog, choosing a font from the filtered list and picking a colour. Before each test
 * Flow.openEditor reaches the editor, the text button is pressed, and the newest child of the
 * content root is taken as the bubble, its centre kept in cx and cy. Much of the checked state is
 * static (BubbleTextView.mStr and mFontPaint, RB_Utils.selectFont and currentColor), so assertions
 * read those fields after clicks and dialogs. Drawn and saved pictures are compared by counting
 * near-matching pixels, not exact values.
 */
package com.renmevan.tajmahalphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renmevan.tajmahalphotoeditor.view.BubbleInputDialog;
import com.renmevan.tajmahalphotoeditor.view.BubbleTextView;
import com.skydoves.colorpickerview.ColorPickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextBubbleTest {

    private RB_EditFrameImage editor;
    private ViewGroup content;
    private BubbleTextView bubble;
    /**
     * Centre of the bubble in its own coordinates, where taps and drags start.
     */
    private float cx, cy;

    @Before
    public void addBubble() throws Exception {
        editor = Flow.openEditor();
        content = (ViewGroup) editor.findViewById(R.id.rl_content_root);
        editor.findViewById(R.id.action_text_image).performClick();
        // Lets the new bubble lay out, so its width and height are set before the centre is taken.
        shadowOf(Looper.getMainLooper()).idle();
        // The text button adds the bubble last, so it is the final child.
        bubble = (BubbleTextView) content.getChildAt(content.getChildCount() - 1);
        cx = bubble.getWidth() / 2f;
        cy = bubble.getHeight() / 2f;
    }

    /** Pixels of the colour in the picture, give or take a little. */
    private static int count(Bitmap picture, int colour) {
        // A pixel counts when the absolute red, green and blue differences sum below 12, alpha
        // ignored; rgb(100, 50, 20) against rgb(104, 48, 25) sums 4 + 2 + 5 = 11 and counts.
        int n = 0;
        for (int x = 0; x < picture.getWidth(); x++)
            for (int y = 0; y < picture.getHeight(); y++) {
                int p = picture.getPixel(x, y);
                if (Math.abs(Color.red(p) - Color.red(colour)) + Math.abs(Color.green(p) - Color.green(colour))
                        + Math.abs(Color.blue(p) - Color.blue(colour)) < 12)
                    n++;
            }
        return n;
    }

    private BubbleInputDialog doubleTap() {
        // Two down/up pairs sent back to back make a double tap; idling afterwards lets the dialog
        // show before it is read as the latest one.
        for (int tap = 0; tap < 2; tap++) {
            Flow.touch(bubble, MotionEvent.ACTION_DOWN, cx, cy);
            Flow.touch(bubble, MotionEvent.ACTION_UP, cx, cy);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return (BubbleInputDialog) ShadowDialog.getLatestDialog();
    }

    private void type(BubbleInputDialog dialog, String text) {
        // Text is set on the static input field directly; done then applies it and closes the
        // dialog.
        BubbleInputDialog.et_bubble_input.setText(text);
        dialog.findViewById(R.id.tv_action_done).performClick();
    }

    @Test
    public void textButtonAddsAPromptBubbleThatMovesAndDeletes() {
        // A new bubble shows the prompt text from resources.
        assertEquals(editor.getString(R.string.double_click_input_text), BubbleTextView.mStr);
        Bitmap background = BitmapFactory.decodeResource(editor.getResources(), R.drawable.text_backgound);
        Bitmap drawn = Flow.draw(bubble);
        // The drawing must hold the background image's colour, sampled at (150, 60), on over 100
        // pixels and white on over 30.
        assertTrue(count(drawn, background.getPixel(150, 60)) > 100);
        assertTrue(count(drawn, Color.WHITE) > 30);

        // Drags 40 pixels right from the centre.
        Flow.stroke(bubble, cx, cy, cx + 40, cy);
        // The new centre pixel has the alpha the old drawing had 40 pixels to its left, showing
        // the content moved right by 40.
        assertEquals(Color.alpha(drawn.getPixel((int) cx - 40, (int) cy)), Color.alpha(Flow.draw(bubble).getPixel((int) cx, (int) cy)));
        // The delete handle is on the top-left corner of the background, half the width across.
        float halfWidth = bubble.getWidth() / 4f, halfHeight = halfWidth * 120 / 300;
        // halfWidth is a quarter of the view width and halfHeight keeps a 300:120 ratio; a
        // 400-wide view gives 100 and 40, so the touch lands at (cx - 60, cy - 40).
        Flow.touch(bubble, MotionEvent.ACTION_DOWN, cx + 40 - halfWidth, cy - halfHeight);
        // A single down on the handle removes the bubble from its parent.
        assertEquals(null, bubble.getParent());
    }

    @Test
    public void doubleTapOpensInputWhoseTextTheBubbleTakesAndEmptyTextIsNotSaved() {
        BubbleInputDialog dialog = doubleTap();
        assertTrue(dialog.isShowing());
        type(dialog, "Hello");
        assertFalse(dialog.isShowing());
        assertEquals("Hello", BubbleTextView.mStr);

        type(doubleTap(), "");
        editor.findViewById(R.id.action_save_image).performClick();
        // After empty text, saving leaves the bubble hidden rather than drawn into the image.
        assertEquals(View.GONE, bubble.getVisibility());
    }

    @Test
    public void fontListShowsEachFontAppliesTheCheckedOneAndFilters() {
        BubbleInputDialog dialog = doubleTap();
        ListView list = (ListView) dialog.findViewById(R.id.font_list);
        RB_FontItemsAdapter fonts = (RB_FontItemsAdapter) list.getAdapter();
        // One row per name in Fonts; row 2 shows that name with a non-null typeface.
        assertEquals(RB_FontItemsAdapter.Fonts.length, fonts.getCount());
        View row = fonts.getView(2, null, list);
        assertEquals(RB_FontItemsAdapter.Fonts[2], ((TextView) row.findViewById(R.id.tv_language)).getText().toString());
        assertNotNull(((TextView) row.findViewById(R.id.tv_language)).getTypeface());

        // The search field narrows the list, whatever the case; a checked row applies its font.
        EditText search = (EditText) dialog.findViewById(R.id.et_font_search);
        search.setText("cav");
        // Filtering ignores case: "cav" leaves four fonts, all starting CaviarDreams.
        assertEquals(4, fonts.getCount());
        for (RB_FontList font : BubbleInputDialog.JTRBFontLists)
            assertTrue(font.getFontName().startsWith("CaviarDreams"));
        // Passing the row back as convertView keeps check the same CheckBox across the getView
        // calls below.
        row = fonts.getView(1, row, list);
        CheckBox check = (CheckBox) row.findViewById(R.id.checkLanguage);
        check.performClick();
        // Rebinding the row must keep it checked, and the choice reaches selectFont, the bubble's
        // paint and the input field's typeface.
        fonts.getView(1, row, list);
        assertTrue(check.isChecked());
        assertEquals("CaviarDreams_Bold", RB_Utils.selectFont);
        assertNotNull(BubbleTextView.mFontPaint.getTypeface());
        assertSame(BubbleInputDialog.et_bubble_input.getTypeface().getClass(), BubbleTextView.mFontPaint.getTypeface().getClass());

        // Narrowing further keeps the check on the same font, now on another row.
        search.setText("bold");
        // "bold" moves CaviarDreams_Bold to row 0, so row 1 shows unchecked and row 0 checked
        // while the selection stays.
        fonts.getView(1, row, list);
        assertFalse(check.isChecked());
        fonts.getView(0, row, list);
        assertTrue(check.isChecked());
        assertEquals("CaviarDreams_Bold", RB_Utils.selectFont);

        // An empty search restores the full list.
        search.setText("");
        assertEquals(RB_FontItemsAdapter.Fonts.length, fonts.getCount());
    }

    @Test
    public void pickedColourShowsInTheFlagAndColoursTheTextThatIsSaved() {
        BubbleInputDialog dialog = doubleTap();
        ColorPickerView picker = (ColorPickerView) dialog.findViewById(R.id.color_picker);
        // A touch on the left of the colour wheel picks a strong colour.
        Flow.touch(picker, MotionEvent.ACTION_DOWN, picker.getWidth() * 0.1f, picker.getHeight() / 2f);
        Flow.touch(picker, MotionEvent.ACTION_UP, picker.getWidth() * 0.1f, picker.getHeight() / 2f);
        // Idles so the picker's listener runs before its colour is read.
        shadowOf(Looper.getMainLooper()).idle();
        int colour = picker.getColor();
        // The picked colour lands in RB_Utils.currentColor and on the bubble's font paint.
        assertEquals(colour, RB_Utils.currentColor);
        assertEquals(colour, BubbleTextView.mFontPaint.getColor());
        TextView code = (TextView) picker.getFlagView().findViewById(R.id.flag_color_code);
        // The flag shows eight hex digits with alpha first, such as #FFFF0000 for opaque red; both
        // sides are upper-cased so letter case doesn't matter.
        assertEquals(String.format("#%08X", colour), code.getText().toString().toUpperCase());

        // Four wide letters leave enough coloured pixels for the saved file to hold over 100 near
        // the picked colour.
        type(dialog, "MMMM");
        editor.findViewById(R.id.action_save_image).performClick();
        Bitmap saved = BitmapFactory.decodeFile(RB_EditFrameImage.imageFile.getPath());
        assertTrue(count(saved, colour) > 100);
    }
}
