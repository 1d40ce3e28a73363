package com.renmevan.tajmahalphotoeditor.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Vector;

/**
 * The photo on the cut screen. In crop mode the finger draws the outline of the cut; in zoom mode
 * one finger drags and two fingers pinch the image; in edit mode a stroke as wide on screen as the
 * pointer circle (brushSize) erases pixels of the cut. RB_Cut_Activity switches the modes through
 * the public flags.
 */
public class RB_CutView extends ImageView {

	public ImageView prView, fakePointer;
	public RelativeLayout previewTray;
	public DisplayMetrics metrics;
	public Bitmap fakeCircle, source, cropped, undoBitmap;
	public Paint circlePaint;
	// path is the outline in view coordinates, realPath the same outline in bitmap coordinates.
	public Path path, realPath;
	public PointF startCrop;
	public float xMin, xMax, yMin, yMax;
	// A canvas over cropped that edit strokes are drawn on.
	public Canvas realCanvas;
	public boolean crop, edit, enableZoom, draw;
	// Starts at the brush seek bar's initial progress.
	public int brushSize = 40, featherValue;
	public RB_DrawingPath myPath;
	// Every stroke since the cut was made, redrawn by the feather task.
	public ArrayList<RB_DrawingPath> allPath = new ArrayList<RB_DrawingPath>();
	// Strokes since the last initUndo, replayed over undoBitmap by undo.
	public Vector<RB_DrawingPath> vector = new Vector<RB_DrawingPath>();

	private Paint outlinePaint;
	private final Matrix fitMatrix = new Matrix();
	private final Matrix matrix = new Matrix();
	private float lastX, lastY, lastSpan;

	public RB_CutView(Context context, AttributeSet attrs) {
		super(context, attrs);
		metrics = context.getResources().getDisplayMetrics();
		circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		circlePaint.setColor(0x80FF0000);
	}

	/**
	 * Runs once the photo is loaded: fits it in the view and sets up the paints and myPath.
	 */
	public void init(Context context) {
		realPath = new Path();
		fit(getWidth(), getHeight());
		outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		outlinePaint.setStyle(Paint.Style.STROKE);
		outlinePaint.setStrokeWidth(3 * metrics.density);
		outlinePaint.setColor(Color.YELLOW);
		myPath = new RB_DrawingPath();
		changeShader();
	}

	/**
	 * The photo may arrive before the view is laid out; it is fitted again once the view has its
	 * size.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (source != null)
			fit(w, h);
	}

	private void fit(int width, int height) {
		fitMatrix.setRectToRect(new RectF(0, 0, source.getWidth(), source.getHeight()),
				new RectF(0, 0, width, height), Matrix.ScaleToFit.CENTER);
		fitScreen();
	}

	public void fitScreen() {
		matrix.set(fitMatrix);
		setImageMatrix(matrix);
	}

	/**
	 * Gives myPath the paint of the edit mode, the only one the activity sets: erasing clears
	 * pixels.
	 */
	public void changeShader() {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		myPath.paint = paint;
		updateBrush();
	}

	public void updateBrush() {
		if (myPath != null)
			myPath.paint.setStrokeWidth(brushSize);
	}

	public void initUndo() {
		undoBitmap = cropped.copy(Bitmap.Config.ARGB_8888, true);
		vector.clear();
	}

	/**
	 * Takes back the last stroke: cropped is rebuilt from undoBitmap and the remaining strokes.
	 */
	public void undo() {
		if (vector.isEmpty())
			return;
		allPath.remove(vector.remove(vector.size() - 1));
		cropped = undoBitmap.copy(Bitmap.Config.ARGB_8888, true);
		realCanvas = new Canvas(cropped);
		for (RB_DrawingPath dp : vector)
			realCanvas.drawPath(dp.path, dp.paint);
		setImageBitmap(cropped);
		prView.setImageBitmap(cropped);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (crop && path != null)
			canvas.drawPath(path, outlinePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (source == null)
			return false;
		float x = event.getX(), y = event.getY();
		float[] p = {x, y};
		Matrix inverse = new Matrix();
		getImageMatrix().invert(inverse);
		inverse.mapPoints(p);
		int action = event.getActionMasked();

		fakePointer.setX(x - fakePointer.getWidth() / 2.0f);
		fakePointer.setY(y - fakePointer.getHeight() / 2.0f);
		boolean down = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
		fakePointer.setVisibility(down ? View.VISIBLE : View.INVISIBLE);
		previewTray.setVisibility(down ? View.VISIBLE : View.INVISIBLE);
		// The tray shows the picture the view shows, at its scale, with the touched point at its
		// centre.
		if (action == MotionEvent.ACTION_DOWN)
			prView.setImageBitmap(crop ? source : cropped);
		Matrix preview = new Matrix(getImageMatrix());
		preview.postTranslate(prView.getWidth() / 2.0f - x, prView.getHeight() / 2.0f - y);
		prView.setImageMatrix(preview);

		if (crop) {
			if (startCrop == null) {
				startCrop = new PointF(x, y);
				path.moveTo(x, y);
				realPath.moveTo(p[0], p[1]);
				xMin = xMax = p[0];
				yMin = yMax = p[1];
			} else if (action != MotionEvent.ACTION_UP) {
				path.lineTo(x, y);
				realPath.lineTo(p[0], p[1]);
				xMin = Math.min(xMin, p[0]);
				xMax = Math.max(xMax, p[0]);
				yMin = Math.min(yMin, p[1]);
				yMax = Math.max(yMax, p[1]);
			}
		} else if (enableZoom && event.getPointerCount() > 1) {
			if (action == MotionEvent.ACTION_POINTER_UP) {
				// The drag goes on from the finger that stays down.
				int stays = 1 - event.getActionIndex();
				lastX = event.getX(stays);
				lastY = event.getY(stays);
				return true;
			}
			float fx = (event.getX(0) + event.getX(1)) / 2, fy = (event.getY(0) + event.getY(1)) / 2;
			float span = (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
			if (action == MotionEvent.ACTION_MOVE) {
				matrix.postTranslate(fx - lastX, fy - lastY);
				matrix.postScale(span / lastSpan, span / lastSpan, fx, fy);
				setImageMatrix(matrix);
			}
			lastSpan = span;
			lastX = fx;
			lastY = fy;
			return true;
		} else if (edit) {
			if (action == MotionEvent.ACTION_DOWN) {
				// brushSize screen pixels, as the pointer circle, in photo pixels at this scale.
				myPath.paint.setStrokeWidth(inverse.mapRadius(brushSize));
				myPath.path.moveTo(p[0], p[1]);
			} else
				myPath.path.lineTo(p[0], p[1]);
			realCanvas.drawPath(myPath.path, myPath.paint);
			if (action == MotionEvent.ACTION_UP) {
				vector.add(myPath);
				allPath.add(myPath);
				myPath = new RB_DrawingPath();
				changeShader();
			}
		} else if (enableZoom && action == MotionEvent.ACTION_MOVE) {
			matrix.postTranslate(x - lastX, y - lastY);
			setImageMatrix(matrix);
		}
		lastX = x;
		lastY = y;
		invalidate();
		return true;
	}
}
