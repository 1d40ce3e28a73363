/*
 * Lets the user type a bubble's text, pick a font from a searchable list and pick a colour from a
 * picker. setBubbleTextView and setCompleteCallBack must both be called before the dialog is used,
 * because the colour listener and the done button use those fields without a null check. The input
 * field and the font list are static, so they always hold what the most recently created dialog
 * set up in onCreate.
 */
package com.renmevan.tajmahalphotoeditor.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.renmevan.tajmahalphotoeditor.R;
import com.renmevan.tajmahalphotoeditor.RB_CustomFlag;
import com.renmevan.tajmahalphotoeditor.RB_FontItemsAdapter;
import com.renmevan.tajmahalphotoeditor.RB_FontList;
import com.renmevan.tajmahalphotoeditor.RB_Utils;
import com.skydoves.colorpickerview.ColorEnvelope;
import com.skydoves.colorpickerview.ColorPickerView;
import com.skydoves.colorpickerview.listeners.ColorEnvelopeListener;

import java.util.ArrayList;

/**
 * Text input for a bubble, with a searchable font list and a colour picker; done hands the typed
 * text to the CompleteCallBack for the bubble given to setBubbleTextView.
 */
public class BubbleInputDialog extends Dialog {

    public interface CompleteCallBack {
        void onComplete(View bubbleTextView, String str);
    }

    /**
     * Static and reassigned in each onCreate, so it points at the field of the dialog created
     * last.
     */
    public static EditText et_bubble_input;
    /**
     * A shared list behind the font adapter. onCreate clears it before refilling, so opening the
     * dialog again does not duplicate the rows.
     */
    public static ArrayList<RB_FontList> JTRBFontLists = new ArrayList<RB_FontList>();

    /**
     * The bubble that the colour picker repaints and that done reports. It is null until
     * setBubbleTextView is called.
     */
    private BubbleTextView bubbleTextView;
    private CompleteCallBack completeCallBack;

    public BubbleInputDialog(Context context) {
        super(context);
    }

    public void setBubbleTextView(BubbleTextView bubbleTextView) {
        this.bubbleTextView = bubbleTextView;
    }

    public void setCompleteCallBack(CompleteCallBack completeCallBack) {
        this.completeCallBack = completeCallBack;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rb_bubble_input_dialog);
        et_bubble_input = (EditText) findViewById(R.id.et_bubble_input);

        // Each row is named after, and drawn in, one of RB_FontItemsAdapter.Fonts.
        JTRBFontLists.clear();
        for (String font : RB_FontItemsAdapter.Fonts)
            JTRBFontLists.add(new RB_FontList(font));
        // Declared final so the search watcher below can call filter on it.
        final RB_FontItemsAdapter fontAdapter = new RB_FontItemsAdapter(getContext(), JTRBFontLists);
        ((ListView) findViewById(R.id.font_list)).setAdapter(fontAdapter);
        // The list narrows to the fonts whose names hold the searched text.
        ((EditText) findViewById(R.id.et_font_search)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit of the search field, deletions included, and each time
                // passes the field's whole current text.
                fontAdapter.filter(s.toString());
            }
        });

        ColorPickerView colorPickerView = (ColorPickerView) findViewById(R.id.color_picker);
        // The flag shown over the picker is inflated from the rb_color_flag layout.
        colorPickerView.setFlagView(new RB_CustomFlag(getContext(), R.layout.rb_color_flag));
        colorPickerView.setColorListener(new ColorEnvelopeListener() {
            @Override
            public void onColorSelected(ColorEnvelope envelope, boolean fromUser) {
                // mFontPaint is static, so this colour reaches every bubble. Only the bound bubble
                // is invalidated here; the others show the new colour the next time they draw.
                RB_Utils.currentColor = envelope.getColor();
                BubbleTextView.mFontPaint.setColor(RB_Utils.currentColor);
                bubbleTextView.invalidate();
            }
        });

        findViewById(R.id.tv_action_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read when done is tapped, so an empty field hands an empty string to
                // the callback. The dialog closes only after the callback returns.
                completeCallBack.onComplete(bubbleTextView, et_bubble_input.getText().toString());
                dismiss();
            }
        });
    }
}
