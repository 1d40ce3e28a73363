package com.renmevan.tajmahalphotoeditor.crop;

import android.graphics.Paint;
import android.graphics.Path;

/**
 * One edit stroke on the cut: its path in bitmap coordinates and the paint it was drawn with.
 */
public class RB_DrawingPath {

	public Path path = new Path();
	public Paint paint;
}
