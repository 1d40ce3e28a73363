package com.renmevan.tajmahalphotoeditor.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.renmevan.tajmahalphotoeditor.R;

/**
 * A text bubble: its text drawn in mFontPaint over a background image, with the handles and touch
 * rules of a sticker. A double tap on the body reports onClick, so the text can be typed.
 */
public class BubbleTextView extends StickerView {

    public interface OperationListener {
        void onDeleteClick();

        void onEdit(BubbleTextView bubbleTextView);

        void onClick(BubbleTextView bubbleTextView);

        void onTop(BubbleTextView bubbleTextView);
    }

    /** The text paint of every bubble; the font list and the colour picker change it. */
    public static Paint mFontPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** The text last given to a bubble. */
    public static String mStr;

    private String text;
    private OperationListener operationListener;

    public BubbleTextView(Context context, int textColor, long id) {
        super(context);
        mFontPaint.setColor(textColor);
        mFontPaint.setTextAlign(Paint.Align.CENTER);
        text = mStr = context.getString(R.string.double_click_input_text);
    }

    public void setImageResource(int resId) {
        setBitmap(BitmapFactory.decodeResource(getResources(), resId));
    }

    public void setText(String text) {
        this.text = mStr = text;
        invalidate();
    }

    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    /**
     * The text is centred on the background and sized to fit inside it.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = bitmap.getWidth(), height = bitmap.getHeight();
        mFontPaint.setTextSize(height / 3);
        float textWidth = mFontPaint.measureText(text);
        if (textWidth > width * 0.9f)
            mFontPaint.setTextSize(height / 3 * width * 0.9f / textWidth);
        Paint.FontMetrics metrics = mFontPaint.getFontMetrics();
        canvas.save();
        canvas.concat(matrix);
        canvas.drawText(text, width / 2, (height - metrics.ascent - metrics.descent) / 2, mFontPaint);
        canvas.restore();
    }

    @Override
    protected void notifyDelete() {
        operationListener.onDeleteClick();
    }

    @Override
    protected void notifyEdit() {
        operationListener.onEdit(this);
    }

    @Override
    protected void notifyTop() {
        operationListener.onTop(this);
    }

    @Override
    protected void notifyClick() {
        operationListener.onClick(this);
    }
}
