package com.renmevan.tajmahalphotoeditor.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Brush size preview: a circle of radius circleRad drawn at the centre of the view.
 */
public class RB_Cut_BrushImageView extends ImageView {

	public float circleRad;
	public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RB_Cut_BrushImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawCircle(getWidth() / 2.0f, getHeight() / 2.0f, circleRad, paint);
	}
}
