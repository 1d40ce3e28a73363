/*
 * Lets the user trace a freehand outline on a loaded photo, cut the enclosed region into a
 * separate bitmap, erase parts of it, feather its edges with a blur, and pass the result to
 * RB_EditFrameImage. onCreate starts a Glide load whose callback, gTarget, prepares the source
 * bitmap, an empty cut bitmap and a paint that fills with source pixels. Button clicks then move
 * through three trays (trace, edit, feather), and onBackPressed steps back by checking which tray
 * is visible. Most state is shared through RB_CutView's public fields (crop, edit, enableZoom,
 * cropped, realCanvas, the path lists), which this activity sets directly. A screen wake lock is
 * held from onResume until onPause.
 */
package com.renmevan.tajmahalphotoeditor.crop;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.renmevan.tajmahalphotoeditor.R;
import com.renmevan.tajmahalphotoeditor.RB_EditFrameImage;
import com.renmevan.tajmahalphotoeditor.RB_StartActivity;
import com.renmevan.tajmahalphotoeditor.RB_Utils;

import java.io.ByteArrayOutputStream;

public class RB_Cut_Activity extends Activity implements SeekBar.OnSeekBarChangeListener,View.OnClickListener{

	/**
	 * Custom view that holds the source image, the cut bitmap and the traced and edited paths; the
	 * activity drives it mostly by writing its fields.
	 */
	RB_CutView RBCutView;

	/*
	 * 3 tray layers - 1. fix image and crop 2. feather selected area
	 * 3.preview before save image
	 */
	RelativeLayout previewLayout, BottomLayer;

	/**
	 * Circle preview of the brush size, visible only while the brush seek bar is being dragged.
	 */
	RB_Cut_BrushImageView cropBrushImageView;
	
	/**
	 * Dismissed in gTarget once Glide delivers the bitmap.
	 */
	ProgressDialog progressDialog;

	Context context;

	// Layer 1 -- Button Layer
	ImageButton btnCrop, btnDone;
	ImageView btnDraw, btnWipe, img_view;

	// Layer 2 -- Button Layer
	LinearLayout top_bar1, top_bar2, top_bar3, afterEdit,featherTray;
	// Layer 3 -- Button Layer
	ImageButton btnDoneFinal, img_back_crop1, img_back_crop2, img_back_crop3;
	ImageView btnUndo, btnReset,fakePointer,prView;
	
	
	//seekbar layer 
	SeekBar brushSeekBar, featherSeekBar;

	// paint mainpulation
	Paint paint;
	/**
	 * Copy of the view's image matrix taken when the cut is finished. Being static, it can still
	 * be read after this activity calls finish().
	 */
	static Matrix matrix;
	/**
	 * Shader over the source bitmap with CLAMP edges, set on paint so that filling any path with
	 * paint copies the source pixels under that path.
	 */
	BitmapShader shader;
	/**
	 * Draws into RBCutView.cropped and is pointed at the new bitmap with setBitmap whenever
	 * cropped is replaced, on reset and after feathering.
	 */
	Canvas myCanvas;

	// image to be edit
	Uri imageUri;

	// image save at the end
	public static Bitmap finalCropped;

	
	
	/**
	 * Centre of the traced outline's bounding box, set at crop time and sent as extras. For
	 * example, xMin 100 and xMax 300 give fx 200.
	 */
	float fx,fy;
	/**
	 * Latest feather task; it is cancelled before a new one starts and when backing out of the
	 * feather tray.
	 */
	BlurUpdater blurUpdater;
	
	PowerManager powerManager;
	/**
	 * Created here, acquired in onResume and released in onPause.
	 */
	PowerManager.WakeLock wakeLock;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fullscreen flags are set before setContentView so the layout is inflated without a
		// status bar.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.rb_activity_crop);
		context = this;

		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "NewScreenWakeLock");
		
		// init of view
		previewLayout = (RelativeLayout) findViewById(R.id.preview_tray);
		RBCutView = (RB_CutView) findViewById(R.id.image_view_bg);
		prView = (ImageView)  findViewById(R.id.preview);
		fakePointer = (ImageView) findViewById(R.id.fake_pointer);
		// Gives the cut view the preview image, the tray and the pointer view, which it uses
		// through its own fields.
		RBCutView.prView = prView;
		RBCutView.previewTray = previewLayout;
		RBCutView.fakePointer = fakePointer;

		cropBrushImageView = (RB_Cut_BrushImageView) findViewById(R.id.brush_image_view);
		img_back_crop1 = (ImageButton) findViewById(R.id.img_back_crop1);
		btnCrop = (ImageButton) findViewById(R.id.btn_crop);
		btnReset = (ImageButton) findViewById(R.id.btn_reset);
		img_back_crop2 = (ImageButton) findViewById(R.id.img_back_crop2);
		btnUndo = (ImageButton) findViewById(R.id.btn_undo);
		btnDoneFinal = (ImageButton) findViewById(R.id.btn_done_final);
		img_back_crop3 = (ImageButton) findViewById(R.id.img_back_crop3);
		btnDone = (ImageButton) findViewById(R.id.btn_done);
		top_bar1 = (LinearLayout) findViewById(R.id.buttons);
		top_bar2 = (LinearLayout) findViewById(R.id.buttons_2);
		top_bar3 = (LinearLayout) findViewById(R.id.buttons_3);
		featherTray = (LinearLayout) findViewById(R.id.feather_tray);
		BottomLayer = (RelativeLayout) findViewById(R.id.bottomLayer);

		featherSeekBar = (SeekBar) findViewById(R.id.feather_seek_bar);
		featherSeekBar.setOnSeekBarChangeListener(this);
		
		btnDraw = (ImageView) findViewById(R.id.img_btn_draw);
		btnWipe = (ImageView) findViewById(R.id.img_btn_wipe);
		img_view = (ImageView) findViewById(R.id.img_view);
		afterEdit = (LinearLayout) findViewById(R.id.after_edit);

		brushSeekBar = (SeekBar) findViewById(R.id.brush_seek_bar);
		// Must run after every button it resizes has been looked up above, or it would hit null
		// views.
		popuplayout();
		brushSeekBar.setOnSeekBarChangeListener(this);

		progressDialog = new ProgressDialog(context);
		progressDialog.setTitle("Loading...");
		progressDialog.setMessage("Please Wait");

		// init of paint
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setDither(true);
		paint.setStyle(Paint.Style.FILL);

		// The launching intent must carry a Uri extra under "imagePath". Without extras,
		// getExtras() returns null and this line throws.
		imageUri = (Uri) getIntent().getExtras().get("imagePath");

		// The bitmap arrives later in gTarget. Until then cropped stays null, which btn_crop and
		// btn_reset check before doing anything.
		Glide.with(context).load(imageUri).asBitmap().skipMemoryCache(true)
				.centerCrop().dontAnimate().dontTransform()
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.into(gTarget);

		// on click for buttons
		img_back_crop1.setOnClickListener(this);
		img_back_crop2.setOnClickListener(this);
		img_back_crop3.setOnClickListener(this);
		btnCrop.setOnClickListener(this);
		btnReset.setOnClickListener(this);
		btnUndo.setOnClickListener(this);
		btnDone.setOnClickListener(this);
		btnDoneFinal.setOnClickListener(this);
		img_view.setOnClickListener(this);
		btnDraw.setOnClickListener(this);
		btnWipe.setOnClickListener(this);

		// Pointer bitmap is a square 100 dp wide. At density 2.0 that is 200 px, with a centred
		// circle whose radius is half the brush seek bar's progress.
		int x = (int) (100 * RBCutView.metrics.density);
		RBCutView.fakeCircle = Bitmap.createBitmap(x, x,
				Bitmap.Config.ARGB_8888);

		Canvas c = new Canvas(RBCutView.fakeCircle);
		c.drawCircle(x / 2.0f, x / 2.0f, brushSeekBar.getProgress() / 2.0f, RBCutView.circlePaint);
		RBCutView.fakePointer.setImageBitmap(RBCutView.fakeCircle);

	}

	/**
	 * Inserts the bitmap into the MediaStore images collection under the title "Title" and returns
	 * the Uri string of the new entry, parsed.
	 */
	public Uri getImageUri(Context inContext, Bitmap inImage) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
		String path = MediaStore.Images.Media.insertImage(
				inContext.getContentResolver(), inImage, "Title", null);
		return Uri.parse(path);
	}

	/**
	 * Requests the image at 512 by 512. On delivery, source becomes a mutable ARGB_8888 copy and
	 * cropped a blank bitmap of the same size. cropped must exist before myCanvas is built on it.
	 * The shader is made from source, so cuts copy exactly the pixels the view shows. crop = true
	 * turns on tracing.
	 */
	private SimpleTarget gTarget = new SimpleTarget<Bitmap>(512,512) {

		@Override
		public void onResourceReady(Bitmap resource,
				GlideAnimation glideAnimation) {

			progressDialog.dismiss();

			// If the load yields no bitmap, source and cropped stay unset and the crop and reset
			// buttons only show a toast.
			if (resource != null) {

				RBCutView.source = resource.copy(
						Bitmap.Config.ARGB_8888, true);
				RBCutView.cropped = Bitmap.createBitmap(resource.getWidth(),
						resource.getHeight(), Bitmap.Config.ARGB_8888);

				RBCutView.setImageBitmap(RBCutView.source);
				RBCutView.path = new Path();
				RBCutView.init(context);
				myCanvas = new Canvas(RBCutView.cropped);
				RBCutView.crop = true;
				shader = new BitmapShader(RBCutView.source, Shader.TileMode.CLAMP,
						Shader.TileMode.CLAMP);
				paint.setShader(shader);

			}
		}
	};

	/**
	 * Sizes buttons as fractions of a 1080 by 1920 reference screen. Multiplying before dividing
	 * keeps integer precision: a 720 px wide screen gives 720*70/1080 = 46 px.
	 */
	void popuplayout()
	{

		int width = getResources().getDisplayMetrics().widthPixels * 70/1080;
		int height = getResources().getDisplayMetrics().heightPixels * 70 / 1920;

		RelativeLayout.LayoutParams layoutParameter = new RelativeLayout.LayoutParams(width, height);
		layoutParameter.addRule(RelativeLayout.CENTER_IN_PARENT);

		
		// Both buttons share one LayoutParams object, and btnReset's is replaced again at the end
		// of this method, so its last assignment is the one that applies.
		btnUndo.setLayoutParams(layoutParameter);
		btnReset.setLayoutParams(layoutParameter);


		width = getResources().getDisplayMetrics().widthPixels * 90/1080;
		height = getResources().getDisplayMetrics().heightPixels * 80 / 1920;

		RelativeLayout.LayoutParams top_bar4_layoutParameter = new RelativeLayout.LayoutParams(width,height);
		top_bar4_layoutParameter.addRule(RelativeLayout.CENTER_IN_PARENT);

		btnDraw.setLayoutParams(top_bar4_layoutParameter);
		btnWipe.setLayoutParams(top_bar4_layoutParameter);
		img_view.setLayoutParams(top_bar4_layoutParameter);

		width = getResources().getDisplayMetrics().widthPixels * 65/1080;
		height = getResources().getDisplayMetrics().heightPixels * 65/1920;

		// The navigation and confirm buttons get separate params without the CENTER_IN_PARENT rule
		// used for the groups above.
		RelativeLayout.LayoutParams top_bar1_nav1_layoutParameter = new RelativeLayout.LayoutParams(width,height);

		img_back_crop1.setLayoutParams(top_bar1_nav1_layoutParameter);

		RelativeLayout.LayoutParams top_bar2_nav1_layoutParameter = new RelativeLayout.LayoutParams(width,height);

		img_back_crop2.setLayoutParams(top_bar2_nav1_layoutParameter);

		RelativeLayout.LayoutParams top_bar3_nav1_layoutParameter = new RelativeLayout.LayoutParams(width,height);

		img_back_crop3.setLayoutParams(top_bar3_nav1_layoutParameter);

		RelativeLayout.LayoutParams top_bar1_nav3_layoutParameter = new RelativeLayout.LayoutParams(width,height);

		btnCrop.setLayoutParams(top_bar1_nav3_layoutParameter);


		RelativeLayout.LayoutParams top_bar3_nav3_layoutParameter = new RelativeLayout.LayoutParams(width,height);

		btnDone.setLayoutParams(top_bar3_nav3_layoutParameter);


		RelativeLayout.LayoutParams top_bar2_nav3_layoutParameter = new RelativeLayout.LayoutParams(width,height);

		btnDoneFinal.setLayoutParams(top_bar2_nav3_layoutParameter);

		RelativeLayout.LayoutParams top_bar3_nav2_layoutParameter = new RelativeLayout.LayoutParams(width,height);

		btnReset.setLayoutParams(top_bar3_nav2_layoutParameter);
	}



	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.img_back_crop1:
			onBackPressed();
			break;

		case R.id.img_back_crop2:
			onBackPressed();
			break;

		case R.id.img_back_crop3:
			onBackPressed();
			break;

		// Needs both a loaded image and a non-empty traced path; otherwise it only shows a toast.
		// On success it switches to the edit tray.
		case R.id.btn_crop:

			btnReset.setVisibility(View.GONE);
			BottomLayer.setVisibility(View.VISIBLE);
			if (RBCutView.cropped == null)
				Toast.makeText(context, "Image not Cropping",
						Toast.LENGTH_LONG).show();
			else if (RBCutView.path.isEmpty()) {
				Toast.makeText(context, "Image not Cropping",
						Toast.LENGTH_LONG).show();
			} else {

				top_bar1.setVisibility(View.INVISIBLE);
				top_bar3.setVisibility(View.VISIBLE);
				afterEdit.setVisibility(View.VISIBLE);

				RBCutView.crop = false;
				// Closes the outline back to its first touch point so the fill covers the whole
				// enclosed area.
				RBCutView.path.lineTo(RBCutView.startCrop.x,
						RBCutView.startCrop.y);
				RBCutView.path.close();

				// Fills realPath, not path, through the source shader onto cropped. path is reset
				// just below, so realPath is the outline BlurUpdater later redraws.
				myCanvas.drawPath(RBCutView.realPath, paint);

				RBCutView.setImageBitmap(RBCutView.cropped);

				fx = (RBCutView.xMax + RBCutView.xMin) / 2;
				fy = (RBCutView.yMax + RBCutView.yMin) / 2;

				RBCutView.path.reset();
				// Runs only after cropped holds the new cut.
				RBCutView.initUndo();

				RBCutView.prView.setImageBitmap(RBCutView.cropped);

				//for editing
				RBCutView.realCanvas = new Canvas(RBCutView.cropped);
				RBCutView.edit = false;
				RBCutView.enableZoom = true;

				// Enters zoom mode with the same steps as tapping the zoom button, so the icons
				// and flags match that mode.
				img_view.performClick();

			}
			break;

		// Returns to the tracing tray. It clears every path list and startCrop, shows the source
		// again and creates a blank cropped. myCanvas is pointed at that blank bitmap so the next
		// cut does not draw over the old one.
		case R.id.btn_reset:

			if (RBCutView.cropped == null)
				Toast.makeText(context, "First Crop Image",
						Toast.LENGTH_LONG).show();
			else {

				featherTray.setVisibility(View.INVISIBLE);
				afterEdit.setVisibility(View.INVISIBLE);
				top_bar1.setVisibility(View.VISIBLE);
				top_bar2.setVisibility(View.INVISIBLE);
				top_bar3.setVisibility(View.INVISIBLE);

				RBCutView.crop = true;
				RBCutView.path.reset();
				RBCutView.realPath.reset();
				RBCutView.allPath.clear();
				RBCutView.startCrop = null;
				RBCutView.setImageBitmap(RBCutView.source);
				RBCutView.cropped = Bitmap.createBitmap(
						RBCutView.source.getWidth(),
						RBCutView.source.getHeight(),
						Bitmap.Config.ARGB_8888);
				myCanvas.setBitmap(RBCutView.cropped);
				RBCutView.enableZoom = false;
				RBCutView.edit = false;
			}

			break;

		// Switches to the feather tray. If the feather bar is not already at 0, setProgress fires
		// onProgressChanged, which starts a BlurUpdater with value 0 and so blur radius 1.
		case R.id.btn_done_final:

			btnReset.setVisibility(View.GONE);
			afterEdit.setVisibility(View.INVISIBLE);
			top_bar3.setVisibility(View.INVISIBLE);
			featherTray.setVisibility(View.VISIBLE);
			top_bar2.setVisibility(View.VISIBLE);
			top_bar1.setVisibility(View.INVISIBLE);
			RBCutView.realCanvas = new Canvas(RBCutView.cropped);
			RBCutView.edit = false;
			RBCutView.enableZoom = false;
			RBCutView.fitScreen();
			featherSeekBar.setProgress(0);

			break;

		case R.id.btn_undo:
			RBCutView.undo();

			break;

		// Publishes a mutable copy of the cut through the static finalCropped and
		// RB_Utils.final_bitmap. finish() removes this screen so Back does not return to it.
		case R.id.btn_done:

			btnReset.setVisibility(View.GONE);

			matrix = new Matrix(RBCutView.getImageMatrix());
			Intent i = new Intent(context,
					RB_EditFrameImage.class);

			finalCropped = RBCutView.cropped.copy(
					Bitmap.Config.ARGB_8888, true);
			RB_Utils.final_bitmap = finalCropped;
			i.putExtra("fx", fx);
			i.putExtra("fy", fy);
			startActivity(i);
			finish();

			break;

		// Zoom mode: touches pan and zoom instead of editing the cut.
		case R.id.img_view:

			RBCutView.edit = false;
			RBCutView.enableZoom = true;
			btnDraw.setImageResource(R.drawable.new_undo_unpresed);
			btnWipe.setImageResource(R.drawable.new_eraser_unpresed);
			img_view.setImageResource(R.drawable.new_zoom_unpresed);
			break;

		// Calls RBCutView.undo(), the same as btn_undo.
		case R.id.img_btn_draw:
			RBCutView.undo();
			break;

		// Eraser mode: editing on, zoom off, and draw false. changeShader() is called after the
		// flags are set.
		case R.id.img_btn_wipe:
			RBCutView.enableZoom = false;
			RBCutView.edit = true;
			RBCutView.draw = false;
			btnDraw.setImageResource(R.drawable.new_undo_unpresed);
			btnWipe.setImageResource(R.drawable.new_eraser_unpresed);
			img_view.setImageResource(R.drawable.new_zoom_unpresed);
			RBCutView.changeShader();

			break;

		}

	}

	/**
	 * Steps back one tray based on visibility: from the edit tray it resets to tracing, from the
	 * feather tray it returns to the edit tray, and otherwise it leaves for RB_StartActivity.
	 */
	@Override
	public void onBackPressed() {


		if (afterEdit.getVisibility() == View.VISIBLE ) {
			btnReset.setVisibility(View.VISIBLE);
			RBCutView.enableZoom = false;
			RBCutView.fitScreen();
			// performClick runs the reset branch of onClick directly, including its cropped ==
			// null check.
			btnReset.performClick();

		} else if (featherTray.getVisibility() == View.VISIBLE) {

			// A feather still being drawn must not replace the cut restored below.
			if(blurUpdater != null)
				blurUpdater.cancel(true);

			afterEdit.setVisibility(View.VISIBLE);
			top_bar3.setVisibility(View.VISIBLE);
			featherTray.setVisibility(View.INVISIBLE);
			top_bar2.setVisibility(View.INVISIBLE);
			
			//apply undo
			RBCutView.cropped = RBCutView.undoBitmap.copy(Bitmap.Config.ARGB_8888, true);
			RBCutView.prView.setImageBitmap(RBCutView.cropped);
			RBCutView.realCanvas.setBitmap(RBCutView.cropped);
			for(RB_DrawingPath dp : RBCutView.vector){
				RBCutView.realCanvas.drawPath(dp.path, dp.paint);
			}
			RBCutView.realCanvas.drawPath(RBCutView.myPath.path, RBCutView.myPath.paint);
			RBCutView.setImageBitmap(RBCutView.cropped);
			
			
			//editable path
			RBCutView.edit = true;
			RBCutView.enableZoom = true;
			
		} else {

			btnReset.setVisibility(View.VISIBLE);

			// Clearing cropped makes the crop and reset buttons treat the image as not loaded.
			RBCutView.cropped = null;

			Intent i = new Intent(this,
					RB_StartActivity.class);
			// These flags clear the task, so Back from the start screen does not return here.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

		switch (seekBar.getId()) {
		case R.id.brush_seek_bar:

			// updateBrush() reads brushSize, so brushSize is set first.
			RBCutView.brushSize = progress;
			
			RBCutView.updateBrush();

			// The preview radius is half the progress: 40 gives a 20 px radius, used for both the
			// preview view and the pointer bitmap.
			float r = cropBrushImageView.circleRad = progress / 2.0f;
			cropBrushImageView.paint = new Paint(RBCutView.circlePaint);
			cropBrushImageView.invalidate();


			int x = (int) (100 * RBCutView.metrics.density);
			// A new pointer bitmap is created on every change, so no old circle remains under the
			// new one.
			RBCutView.fakeCircle = Bitmap.createBitmap(x, x, Bitmap.Config.ARGB_8888);

			Canvas c = new Canvas(RBCutView.fakeCircle);
			c.drawCircle(x / 2.0f, x / 2.0f, r,
					RBCutView.circlePaint);
			RBCutView.fakePointer.setImageBitmap(RBCutView.fakeCircle);

			break;

		case R.id.feather_seek_bar:

			// Every change starts a new redraw, including changes made in code, because fromUser
			// is not checked. Cancelling the previous task means only the newest result is
			// delivered, since a cancelled AsyncTask gets onCancelled instead of onPostExecute.
			RBCutView.featherValue = progress;
			
			if(blurUpdater != null)
				blurUpdater.cancel(true);
			
			blurUpdater = new BlurUpdater();
			blurUpdater.execute(RBCutView);
			break;
		}
		
		

	}
	

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

		switch (seekBar.getId()) {
		case R.id.brush_seek_bar:
			// The brush preview appears only during a drag and is hidden again in
			// onStopTrackingTouch.
			cropBrushImageView.setVisibility(View.VISIBLE);

			break;
		}

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

		switch (seekBar.getId()) {
		case R.id.brush_seek_bar:
			cropBrushImageView.setVisibility(View.INVISIBLE);
			break;
		}

	}
	
	
	// Redraws the cut-out with a blur mask sized from the feather value
	private class BlurUpdater extends AsyncTask<RB_CutView, Void, Bitmap> {

		/**
		 * The blur radius is 1 for feather values below 4, so 0 still gives a positive radius;
		 * otherwise it is featherValue/4, for example 20 gives 5. It reads the view's fields from
		 * the background thread.
		 */
		@Override
		protected Bitmap doInBackground(RB_CutView... params) {
			
			// Copies the activity's paint, so the blurred realPath fill still shows source pixels
			// through the shader.
			Paint paintColor = new Paint(paint);
			
			paintColor.setMaskFilter(new BlurMaskFilter(params[0].featherValue < 4 ? 1 : params[0].featherValue /4 , BlurMaskFilter.Blur.NORMAL));
			
			// Each run draws on a new transparent bitmap the size of the source, which only
			// onPostExecute hands to the view. Feathering is therefore redrawn from the stored
			// paths every time rather than stacked on the last result.
			Bitmap feathered = Bitmap.createBitmap(params[0].source.getWidth(), params[0].source.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(feathered);
			
			canvas.drawPath(params[0].realPath, paintColor );
			
			for(RB_DrawingPath dp: params[0].allPath){
				
				// Sets the filter on each stored path's own paint, not a copy, so those paints
				// keep the latest feather filter for any later drawing.
				dp.paint.setMaskFilter(new BlurMaskFilter(params[0].featherValue <4 ? 1 : params[0].featherValue /4 , BlurMaskFilter.Blur.NORMAL));
				canvas.drawPath(dp.path ,dp.paint);
			}
			
			// The current path is drawn with a copy, so its stored paint is left unchanged.
			Paint mPaint = new Paint(params[0].myPath.paint);
			mPaint.setMaskFilter(new BlurMaskFilter(params[0].featherValue < 4 ? 1:params[0].featherValue /4,BlurMaskFilter.Blur.NORMAL));
			canvas.drawPath(params[0].myPath.path, mPaint);
			
			return feathered;
		}
		
		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			
			// This runs on the UI thread, so the cut is replaced only here and only when whole.
			RBCutView.cropped = result;
			// myCanvas follows the new bitmap so later draws through it land on the feathered cut.
			myCanvas.setBitmap(result);
			RBCutView.setImageBitmap(RBCutView.cropped);
		}

	}
	


	@Override
	protected void onResume() {

		super.onResume();
		// Keeps the screen on while this activity is in front.
		wakeLock.acquire();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Releases only when held, so a pause without a matching acquire does not call release on
		// an unheld lock.
		if (wakeLock.isHeld())
			wakeLock.release();
	}

}
