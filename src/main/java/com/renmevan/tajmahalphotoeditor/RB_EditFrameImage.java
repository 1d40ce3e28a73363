/*
 * Lets the user place a photo behind a chosen decorative frame, pan, pinch and rotate it, add text
 * bubbles and stickers over it, and save the composed screen to a PNG in public external storage.
 * Touches on the photo view go to three gesture detectors, whose listeners update the shared
 * scale, rotation and focus fields; onTouch then rebuilds one Matrix from those fields. Sticker
 * and text overlays are added to the root layout and tracked in mViews, and at most one overlay is
 * in edit mode after each add. Saving draws the root layout into a bitmap, writes it to a file,
 * and then opens the display screen, after an interstitial ad if one has loaded.
 */
package com.renmevan.tajmahalphotoeditor;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.renmevan.tajmahalphotoeditor.touch.MoveGestureDetector;
import com.renmevan.tajmahalphotoeditor.touch.RotateGestureDetector;
import com.renmevan.tajmahalphotoeditor.view.BubbleInputDialog;
import com.renmevan.tajmahalphotoeditor.view.BubbleTextView;
import com.renmevan.tajmahalphotoeditor.view.StickerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * The activity is its own touch listener for the photo view and its own click listener for the
 * nineteen frame thumbnails and the thumbnail strip.
 */
public class RB_EditFrameImage extends AppCompatActivity implements  View.OnTouchListener, View.OnClickListener {
    /**
     * Static, so it keeps the last picked bitmap beyond this activity instance; it is set only in
     * the image-pick branch of onActivityResult.
     */
    public static Bitmap SelectedBitmap;
    ImageView frame1, frame2, frame3, frame4, frame5, frame6, frame7, frame8, frame9, frame10, frame11, frame12, frame13, frame14, frame15, frame16, frame17, frame18, frame19;
    HorizontalScrollView horizontalScrollView;
    ImageView imageView;
    RB_FrameThumbAdapter RBFrameThumbAdapter;
    TextView mTitleTextView;
    StickerView stickerView;
    /**
     * The static photo view, the saved bitmap, the saved file and the latest text bubble all keep
     * their values beyond one activity instance; imageFile is what the display screen receives.
     */
    public static ImageView image;
    public static Bitmap bitmap;
    public static File imageFile;
    public static BubbleTextView bubbleTextView;
    /*
     Float constant Declarations
    */
    private static final float BLUR_RADIUS = 50;
    /**
     * Each touch on the photo feeds all three detectors, and their listeners change the rotation,
     * focus and scale fields that onTouch reads.
     */
    private ScaleGestureDetector mScaleDetector;
    private RotateGestureDetector mRotateDetector;
    private MoveGestureDetector mMoveDetector;
    /**
     * The rotation in degrees and the focus point in view pixels build up across gestures and are
     * never reset here, so each new gesture continues from where the last one left off.
     */
    private float mRotationDegree = 0.f;
    private float mFocusX = 0.f;
    private float mFocusY = 0.f;
    private Matrix matrix = new Matrix();
    private int mScreenWidth;
    private int mScreenHeight;
    public static boolean AddSticker = false;
    public static boolean AddText = false;
    /**
     * Each entry is the frame drawable for one thumbnail, in order; onClick reads index N-1 for
     * frame_N.
     */
    public Integer[] mThumbIds = {
            R.drawable.nt1, R.drawable.nt2, R.drawable.nt3, R.drawable.nt4, R.drawable.nt5, R.drawable.nt6, R.drawable.nt7, R.drawable.nt8, R.drawable.nt9, R.drawable.nt10, R.drawable.nt11, R.drawable.nt12, R.drawable.nt13, R.drawable.nt14, R.drawable.nt15, R.drawable.nt16, R.drawable.nt17, R.drawable.nt18, R.drawable.nt19
    };
    /**
     * This request code is compared in onActivityResult; a result with this code loads a gallery
     * image.
     */
    private int LOAD_IMAGE_RESULTS = 1;
    /**
     * The photo starts at half size; ScaleListener keeps the value between 0.1 and 1.0.
     */
    private float mScaleFactor = .5f;
    /**
     * The picked image's pixel size is set in onActivityResult. Until then both are 0, so onTouch
     * rotates about the view origin instead of the image centre.
     */
    private int mImageWidth;
    private int mImageHeight;
    /*
    Layout View Declaring
     */
    private ImageView mAddFrames, mAddImage, mSaveImage, mAddText, mAddSticker;
    private RelativeLayout mContentRootView;
    /**
     * stickerId is read in onActivityResult and in onDestroy's logs but is not assigned in this
     * class; sticker holds the boolean extra returned by the sticker picker.
     */
    public int stickerId;
    public boolean sticker;

    /*
    Add Text Related Objects
     */
    private ArrayList<View> mViews; //保存需要旋转放大的View列表

    /**
     * mLayoutMain is looked up in onCreate but not used again in this class.
     */
    private FrameLayout mLayoutMain;
    private FrameLayout mFrameView;


    private StickerView mCurrentView; //当前操作的View

    private BubbleTextView mCurrentEditTextView; //当前操作的View

    /**
     * This request code marks the sticker picker's result so that onActivityResult can tell it
     * apart from an image pick.
     */
    private int SELECT_STICKER_REQUEST_CODE = 123;

    //气泡输入框，点击TextView弹出，可在里面修改内容
    public BubbleInputDialog mBubbleInputDialog;
    /**
     * The banner is loaded once, and the interstitial once per activity; the save and back flows
     * both check isLoaded before they show it.
     */
    AdView adView;
    InterstitialAd interstitialAd;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fullscreen is requested before setContentView so that the window is laid out without the
        // status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.rb_edit_view_activity);


        // Both ad loaders must run after setContentView, because loadBanner finds adView in the
        // inflated layout.
        loadBanner();
        loadInterstitial();
        mContentRootView = (RelativeLayout) findViewById(R.id.rl_content_root);
        mLayoutMain = (FrameLayout) findViewById(R.id.frame_layout);

        horizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizontalView);
        horizontalScrollView.setOnClickListener(this);
        // All nineteen frame views come from the layout by id, and each one must exist there or
        // the setOnClickListener calls below fail.
        frame1 = (ImageView)

                findViewById(R.id.frame_1);
        frame2 = (ImageView)

                findViewById(R.id.frame_2);
        frame3 = (ImageView)

                findViewById(R.id.frame_3);
        frame4 = (ImageView)

                findViewById(R.id.frame_4);
        frame5 = (ImageView)

                findViewById(R.id.frame_5);
        frame6 = (ImageView)

                findViewById(R.id.frame_6);
        frame7 = (ImageView)

                findViewById(R.id.frame_7);
        frame8 = (ImageView)

                findViewById(R.id.frame_8);
        frame9 = (ImageView)

                findViewById(R.id.frame_9);
        frame10 = (ImageView)

                findViewById(R.id.frame_10);
        frame11 = (ImageView)

                findViewById(R.id.frame_11);
        frame12 = (ImageView)

                findViewById(R.id.frame_12);
        frame13 = (ImageView)

                findViewById(R.id.frame_13);
        frame14 = (ImageView)

                findViewById(R.id.frame_14);
        frame15 = (ImageView)

                findViewById(R.id.frame_15);
        frame16 = (ImageView)

                findViewById(R.id.frame_16);
        frame17 = (ImageView)

                findViewById(R.id.frame_17);
        frame18 = (ImageView)

                findViewById(R.id.frame_18);
        frame19 = (ImageView)

                findViewById(R.id.frame_19);
        // A frame thumbnail click goes to onClick below, which swaps the drawable shown in
        // imageView.
        frame1.setOnClickListener(this);
        frame2.setOnClickListener(this);
        frame3.setOnClickListener(this);
        frame4.setOnClickListener(this);
        frame5.setOnClickListener(this);
        frame6.setOnClickListener(this);
        frame7.setOnClickListener(this);
        frame8.setOnClickListener(this);
        frame9.setOnClickListener(this);
        frame10.setOnClickListener(this);
        frame11.setOnClickListener(this);
        frame12.setOnClickListener(this);
        frame13.setOnClickListener(this);
        frame14.setOnClickListener(this);
        frame15.setOnClickListener(this);
        frame16.setOnClickListener(this);
        frame17.setOnClickListener(this);
        frame18.setOnClickListener(this);
        frame19.setOnClickListener(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        // Only the custom view is shown, so title_text and ic_back are found from
        // rb_custom_actionbar_activity once it has been set.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.rb_custom_actionbar_activity);
        TextView mTitleTextView = (TextView) findViewById(R.id.title_text);
        mTitleTextView.setText("Editor");
        ImageView backPress = (ImageView) findViewById(R.id.ic_back);
        backPress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toolbar back arrow goes straight to the start screen with no ad and no
                // intent flags, unlike onBackPressed.
                Intent i = new Intent(RB_EditFrameImage.this,RB_StartActivity.class);
                startActivity(i);
                finish();
            }
        });


        // The adapter is built from the same nineteen ids, but it is not attached to any view in
        // this class.
        RBFrameThumbAdapter = new RB_FrameThumbAdapter(this, mThumbIds);

        //Intilazing IDs
        imageView = (ImageView) findViewById(R.id.image);
        image = (ImageView) findViewById(R.id.Image);
        image.setOnTouchListener(RB_EditFrameImage.this);
        // RB_Utils.final_bitmap is prepared by another screen; when it is null the photo view
        // keeps whatever the layout gives it.
        if (RB_Utils.final_bitmap != null) {
            image.setImageBitmap(RB_Utils.final_bitmap);
            // setScale below replaces this scale rather than composing with it, so the photo
            // starts at mScaleFactor.
            matrix.postScale(mScaleFactor, mScaleFactor);
            imageView.setImageMatrix(matrix);
        }

        // Frame 1 is shown by default until a thumbnail is tapped.
        imageView.setImageResource(mThumbIds[0]);

        mAddImage = (ImageView) findViewById(R.id.action_add_image);
        mAddImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The shared RB_Utils.position is reset to 0 before the save-or-discard dialog
                // opens.
                RB_Utils.position= 0;

                Alert();
            }
        });

        mAddFrames = (ImageView) findViewById(R.id.action_frames);
        mAddFrames.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The frame strip is only shown here; no code in this class hides it again.
                horizontalScrollView.setVisibility(View.VISIBLE);
            }
        });
        mSaveImage = (ImageView) findViewById(R.id.action_save_image);
        mSaveImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("AddBubble", "text" + BubbleTextView.mStr);
                // An empty bubble, or one that still shows the placeholder prompt, is hidden so
                // that it is left out of the saved image. BubbleTextView.mStr is static, so this
                // checks the last text set on any bubble.
                if (bubbleTextView != null && (BubbleTextView.mStr.equals("") || BubbleTextView.mStr.equals(getString(R.string.double_click_input_text)))) {
                    bubbleTextView.setVisibility(View.GONE);
                }
                // The action buttons are hidden before generateBitmap draws mContentRootView;
                // generateBitmap shows them again only when the save fails.
                mAddImage.setVisibility(View.GONE);
                mSaveImage.setVisibility(View.GONE);
                mAddText.setVisibility(View.GONE);
                mAddSticker.setVisibility(View.GONE);
                mAddFrames.setVisibility(View.GONE);

                // The latest bubble and the latest sticker leave edit mode before the capture, but
                // only when each one is the overlay currently being edited.
                if (mCurrentEditTextView != null & mCurrentEditTextView == bubbleTextView) {
                    bubbleTextView.setInEdit(false);

                }

                if (mCurrentView != null & mCurrentView == stickerView) {
                    stickerView.setInEdit(false);
                }

                generateBitmap();


            }
        });

        mAddText = (ImageView) findViewById(R.id.action_text_image);
        mAddText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addBubble();
            }
        });

        mAddSticker = (ImageView) findViewById(R.id.action_sticker_image);
        mAddSticker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker's result comes back through onActivityResult under
                // SELECT_STICKER_REQUEST_CODE.
                Intent intent = new Intent(RB_EditFrameImage.this, RB_StickerSelectActivity.class);
                startActivityForResult(intent, SELECT_STICKER_REQUEST_CODE);
            }
        });


        // mViews must exist before any overlay is added, because addBubble, addStickerView and
        // their listeners read and change it.
        mViews = new ArrayList<View>();

        // A single dialog is shared by all bubbles; it is rebound to the tapped bubble before each
        // show, and its callback writes the entered text to the view it is given.
        mBubbleInputDialog = new BubbleInputDialog(RB_EditFrameImage.this);
        mBubbleInputDialog.setCompleteCallBack(new BubbleInputDialog.CompleteCallBack() {
            @Override
            public void onComplete(View v, String content) {
                ((BubbleTextView) v).setText(content);

            }
        });

        // The screen size is copied to RB_Utils.h and RB_Utils.w so that other classes can read
        // it.
        DisplayMetrics d = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(d);
        mScreenHeight = d.heightPixels;
        mScreenWidth = d.widthPixels;

        RB_Utils.h = d.heightPixels;
        RB_Utils.w = d.widthPixels;
        matrix.setScale(mScaleFactor, mScaleFactor);
        imageView.setImageMatrix(matrix);
        image.setImageMatrix(matrix);
        // The scale detector gets the application context and the two custom detectors get the
        // Application; all three report to the listener classes below.
        mScaleDetector = new ScaleGestureDetector(getApplicationContext(), new ScaleListener());
        mRotateDetector = new RotateGestureDetector(getApplication(), new RotateListener());
        mMoveDetector = new MoveGestureDetector(getApplication(), new MoveListener());

        // The local title view is stretched to fill the bar and centred in its parent.
        RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT);
        mParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        mTitleTextView.setLayoutParams(mParams);
        setLayoutParams();

    }

    /**
     * Must run after the four buttons are found in onCreate. Each button is sized against a
     * 1080x1920 reference: on a 720x1280 screen, 720*270/1080 = 180 px wide and 1280*155/1920 =
     * 103 px high, with integer division dropping the fraction. mAddImage keeps its layout size.
     */
    public void setLayoutParams()
    {

        LinearLayout.LayoutParams pm = new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels*270/1080, getResources().getDisplayMetrics().heightPixels*155/1920);
        mAddFrames.setLayoutParams(pm);

        LinearLayout.LayoutParams pd = new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels*270/1080, getResources().getDisplayMetrics().heightPixels*155/1920);
        mSaveImage.setLayoutParams(pd);

        LinearLayout.LayoutParams pt = new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels*270/1080, getResources().getDisplayMetrics().heightPixels*155/1920);
        mAddText.setLayoutParams(pt);

        LinearLayout.LayoutParams ps = new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels*270/1080, getResources().getDisplayMetrics().heightPixels*155/1920);
        mAddSticker.setLayoutParams(ps);

    }



    /**
     * frame_N maps to mThumbIds[N-1]. The array holds exactly 19 entries for frame_1 through
     * frame_19, so a new frame needs both a view id and an array entry. A click on
     * horizontalScrollView reaches this method but matches no case.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.frame_1:
                imageView.setImageResource(mThumbIds[0]);
                break;
            case R.id.frame_2:
                imageView.setImageResource(mThumbIds[1]);
                break;
            case R.id.frame_3:
                imageView.setImageResource(mThumbIds[2]);
                break;

            case R.id.frame_4:
                imageView.setImageResource(mThumbIds[3]);
                break;
            case R.id.frame_5:
                imageView.setImageResource(mThumbIds[4]);
                break;

            case R.id.frame_6:
                imageView.setImageResource(mThumbIds[5]);
                break;
            case R.id.frame_7:
                imageView.setImageResource(mThumbIds[6]);
                break;
            case R.id.frame_8:
                imageView.setImageResource(mThumbIds[7]);
                break;
            case R.id.frame_9:
                imageView.setImageResource(mThumbIds[8]);
                break;
            case R.id.frame_10:
                imageView.setImageResource(mThumbIds[9]);
                break;
            case R.id.frame_11:
                imageView.setImageResource(mThumbIds[10]);
                break;
            case R.id.frame_12:
                imageView.setImageResource(mThumbIds[11]);
                break;
            case R.id.frame_13:
                imageView.setImageResource(mThumbIds[12]);
                break;
            case R.id.frame_14:
                imageView.setImageResource(mThumbIds[13]);
                break;
            case R.id.frame_15:
                imageView.setImageResource(mThumbIds[14]);
                break;
            case R.id.frame_16:
                imageView.setImageResource(mThumbIds[15]);
                break;
            case R.id.frame_17:
                imageView.setImageResource(mThumbIds[16]);
                break;
            case R.id.frame_18:
                imageView.setImageResource(mThumbIds[17]);
                break;
            case R.id.frame_19:
                imageView.setImageResource(mThumbIds[18]);
                break;


        }
    }


    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result that carries data is handled; a cancelled pick or sticker
        // choice leaves the editor unchanged.
        if (requestCode == LOAD_IMAGE_RESULTS && resultCode == RESULT_OK && data != null) {
            Uri pickedImage = data.getData();
            try {
                // Let's read picked image data - its URI
                SelectedBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), pickedImage);
                // These sizes let onTouch compute the scaled image centre for rotation and
                // placement.
                mImageHeight = SelectedBitmap.getHeight();
                mImageWidth = SelectedBitmap.getWidth();
                Log.e("RB_EditFrameImage", "onActivityResult()-before_crop" + stickerView);
                Log.e("RB_EditFrameImage", "onActivityResult()-before_crop" + bubbleTextView);
                // postScale multiplies into the current matrix, so the result depends on the scale
                // it already holds.
                matrix.postScale(mScaleFactor, mScaleFactor);

               imageView.setImageMatrix(matrix);


                Log.e("RB_EditFrameImage", "onActivityResult()-after_crop" + stickerView);
                Log.e("RB_EditFrameImage", "onActivityResult()-after_crop" + bubbleTextView);

            } catch (IOException e) {
                e.printStackTrace();
            }

        } else if (resultCode == RESULT_OK && requestCode == SELECT_STICKER_REQUEST_CODE && data != null) {
            // The picker sends only a boolean; the sticker bitmap itself is read from
            // RB_Utils.selected_sticker in addStickerView.
            sticker = data.getBooleanExtra("extra_sticker_id", false);
            RB_Utils.select_stickerId = stickerId;
            if (sticker) {
                addStickerView();
            }
        }
    }

    /**
     * Returns a new bitmap of the same size and config whose edges fade to transparent. A
     * rectangle inset by value on each side is drawn with a blur mask, and img is then drawn with
     * SRC_IN, which keeps img's pixels only where that soft rectangle has alpha. For example, with
     * a 200x100 image and value 10, the rectangle runs from (10,10) to (190,90), and img fades out
     * across the band around it.
     */
    public static Bitmap Blureimg(Bitmap img, int value) {
        Bitmap bitmap = Bitmap.createBitmap(img.getWidth(), img.getHeight(), img.getConfig());
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setMaskFilter(new BlurMaskFilter(value, BlurMaskFilter.Blur.NORMAL));
        Path path = new Path();
        path.moveTo(value, value);
        path.lineTo(canvas.getWidth() - value, value);
        path.lineTo(canvas.getWidth() - value, canvas.getHeight() - value);
        path.lineTo(value, canvas.getHeight() - value);
        path.lineTo(value, value);
        path.close();
        canvas.drawPath(path, paint);
        // The transfer mode is set after the mask shape is drawn, so that only the second draw is
        // clipped to the shape's alpha.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(img, 0, 0, paint);
        return bitmap;
    }
    /**
     * Each call adds a new full-size sticker overlay and makes it the one in edit. The stickerView
     * field is pointed at it, so the save and touch handlers only act on the most recently added
     * sticker.
     */
    private void addStickerView() {
        final StickerView stickerView = new StickerView(RB_EditFrameImage.this);
        this.stickerView = stickerView;
        stickerView.setBitmap(RB_Utils.selected_sticker);
        stickerView.setOperationListener(new StickerView.OperationListener() {
            @Override
            public void onDeleteClick() {
                // Deleting removes the sticker from both the tracking list and the layout, so
                // neither list keeps a stale view.
                mViews.remove(stickerView);
                mContentRootView.removeView(stickerView);
            }

            @Override
            public void onEdit(StickerView stickerView) {
                if (mCurrentEditTextView != null) {
                    mCurrentEditTextView.setInEdit(false);
                }
                mCurrentView.setInEdit(false);
                mCurrentView = stickerView;
                mCurrentView.setInEdit(true);
            }

            @Override
            public void onTop(StickerView stickerView) {
                // Raising a sticker moves it to the end of mViews. For example, [a,b,c] with a
                // raised becomes [b,c,a], and raising the last one returns early. The draw order
                // in mContentRootView is not changed.
                int position = mViews.indexOf(stickerView);
                if (position == mViews.size() - 1) {
                    return;
                }
                StickerView stickerTemp = (StickerView) mViews.remove(position);
                mViews.add(mViews.size(), stickerTemp);
            }
        });
        // MATCH_PARENT lets the overlay take touches across the whole root layout.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT
                , RelativeLayout.LayoutParams.MATCH_PARENT);
        mContentRootView.addView(stickerView, params);
        mViews.add(stickerView);
        setCurrentEdit(stickerView);
    }


    /**
     * Both kinds of overlay leave edit mode before the new sticker enters it, so only one overlay
     * is in edit after the call.
     */
    private void setCurrentEdit(StickerView stickerView) {
        if (mCurrentView != null) {
            mCurrentView.setInEdit(false);
        }
        if (mCurrentEditTextView != null) {
            mCurrentEditTextView.setInEdit(false);
        }
        mCurrentView = stickerView;
        stickerView.setInEdit(true);
    }

    /**
     * The teardown only writes logs, and only when the static AddSticker or AddText flags are set.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (AddSticker) {

            Log.e("RB_EditFrameImage", "Sticker" + bubbleTextView);
            Log.e("RB_EditFrameImage", "Sticker" + stickerId);

        }

        if (AddText) {

            Log.e("RB_EditFrameImage", "Text" + bubbleTextView);
            Log.e("RB_EditFrameImage", "Text" + stickerId);
        }
    }

    /**
     * The matrix is rebuilt from scratch on every event: scale, rotate about the scaled centre,
     * then move that centre onto the focus point. For example, with a 1000x800 image at scale 0.5,
     * the centre is (250,200); a focus of (300,400) gives a translation of (50,200). Returning
     * true keeps the rest of the gesture coming to this view.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        mRotateDetector.onTouchEvent(event);
        mMoveDetector.onTouchEvent(event);
        float scaledImageCenterX = (mImageWidth * mScaleFactor) / 2;
        float scaledImageCenterY = (mImageHeight * mScaleFactor) / 2;
        // Resetting first keeps the transform from compounding on each event, since every step
        // below is applied to the identity.
        matrix.reset();
        matrix.postScale(mScaleFactor, mScaleFactor);
        matrix.postRotate(mRotationDegree, scaledImageCenterX, scaledImageCenterY);
        matrix.postTranslate(mFocusX - scaledImageCenterX, mFocusY - scaledImageCenterY);
        ImageView view = (ImageView) v;
        view.setImageMatrix(matrix);
        // Touching the photo takes the latest bubble and sticker out of edit mode, when they are
        // the current ones.
        if (mCurrentEditTextView != null & mCurrentEditTextView == bubbleTextView) {
            bubbleTextView.setInEdit(false);

        }

        if (mCurrentView != null & mCurrentView == stickerView) {
            stickerView.setInEdit(false);
        }

        return true;
    }

    /**
     * Adds a new full-size text bubble with a background image, sets it as the one in edit, and
     * stores it in the static bubbleTextView field for the save step.
     */
    private void addBubble() {
        final BubbleTextView textView = new BubbleTextView(RB_EditFrameImage.this,-1,0L);
        this.bubbleTextView = textView;
        textView.setImageResource(R.drawable.text_backgound);
        textView.setOperationListener(new BubbleTextView.OperationListener() {
            @Override
            public void onDeleteClick() {
                // The delete, edit and raise handlers work the same way as the sticker ones:
                // remove from both lists, switch the single edited view, or move the view to the
                // end of mViews.
                mViews.remove(textView);
                mContentRootView.removeView(textView);
            }

            @Override
            public void onEdit(BubbleTextView bubbleTextView) {
                if (mCurrentView != null) {
                    mCurrentView.setInEdit(false);
                }
                mCurrentEditTextView.setInEdit(false);
                mCurrentEditTextView = bubbleTextView;
                mCurrentEditTextView.setInEdit(true);
            }

            @Override
            public void onClick(BubbleTextView bubbleTextView) {
                // Tapping a bubble binds the shared input dialog to that bubble before showing it,
                // so the completion callback writes into the right view.
                mBubbleInputDialog.setBubbleTextView(bubbleTextView);
                mBubbleInputDialog.show();
            }

            @Override
            public void onTop(BubbleTextView bubbleTextView) {
                int position = mViews.indexOf(bubbleTextView);
                if (position == mViews.size() - 1) {
                    return;
                }
                BubbleTextView bubbleTextViewTemp = (BubbleTextView) mViews.remove(position);
                mViews.add(mViews.size(), bubbleTextViewTemp);

            }
        });
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT
                , RelativeLayout.LayoutParams.FILL_PARENT);
        mContentRootView.addView(bubbleTextView, params);
        mViews.add(bubbleTextView);
        setCurrentEdit(bubbleTextView);

    }

    /**
     * Mirrors the sticker overload: it clears edit mode on both current overlays, then marks this
     * bubble as the one in edit.
     */
    private void setCurrentEdit(BubbleTextView bubbleTextView) {
        if (mCurrentView != null) {
            mCurrentView.setInEdit(false);
        }
        if (mCurrentEditTextView != null) {
            mCurrentEditTextView.setInEdit(false);
        }
        mCurrentEditTextView = bubbleTextView;
        mCurrentEditTextView.setInEdit(true);
    }

    /**
     * Draws the root layout into a bitmap sized to the frame view and saves it. Content outside
     * that width and height is cut off. On failure the buttons come back and the method returns;
     * on success it goes on to the display screen.
     */
    private void generateBitmap() {
        bitmap = Bitmap.createBitmap(imageView.getMeasuredWidth(), imageView.getMeasuredHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Drawing the root layout captures the photo, the frame and every overlay together in one
        // picture.
        mContentRootView.draw(canvas);

        try {
            saveImageToExternal("bike_frame_", bitmap);
        } catch (IOException e) {
            e.printStackTrace();
            // Nothing was saved: the editor stays open with its buttons back, and says so.
            Toast.makeText(this, "Image not saved", Toast.LENGTH_LONG).show();
            mAddImage.setVisibility(View.VISIBLE);
            mSaveImage.setVisibility(View.VISIBLE);
            mAddText.setVisibility(View.VISIBLE);
            mAddSticker.setVisibility(View.VISIBLE);
            mAddFrames.setVisibility(View.VISIBLE);
            return;
        }
        // If the interstitial is ready, navigation waits until it is closed; otherwise the display
        // screen opens at once. Both paths pass imageFile and finish this activity.
        if (interstitialAd.isLoaded()) {
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {

                    Intent display = new Intent(getApplicationContext(), RB_DisplayActivity.class);
                    // The File is put in the intent as a Serializable extra under the key "image".
                    display.putExtra("image", imageFile);
                    Log.e("RB_MainActivity", "Image path:" + imageFile);
                    startActivity(display);
                    finish();
                }
            });

            interstitialAd.show();
        } else {
            Intent display = new Intent(getApplicationContext(), RB_DisplayActivity.class);
            display.putExtra("image", imageFile);
            Log.e("RB_MainActivity", "Image path:" + imageFile);
            startActivity(display);
            finish();
        }

    }


    /**
     * Writes bm as a PNG into a public directory named after the app, then asks the media scanner
     * to index it. Any failure after the file is opened is rethrown as an IOException so that
     * generateBitmap's catch handles it.
     */
    public void saveImageToExternal(String imgName, Bitmap bm) throws IOException {
        // Create a public directory named after the app to place the picture in
        File file = Environment.getExternalStoragePublicDirectory(this.getString(R.string.app_name));
        Log.e("In Save Code", "path:" + file.getAbsolutePath());

        // The result of mkdirs is not checked, so an existing directory is fine, and a directory
        // that cannot be created shows up later when the file is opened.
        file.mkdirs();

        // Names are unique only to the second: two saves in the same second get the same name, and
        // the second one overwrites the first.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

        // imageFile is set before the write, so after a failed save it still names the file that
        // was not written.
        imageFile = new File(file, imgName + timeStamp + ".png");
        Log.e("MainActiviy", "image-file" + imageFile);
        FileOutputStream fOut = new FileOutputStream(imageFile);
        try {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bm.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.flush();
            fOut.close();

            // Tell the media scanner about the new file so that it is
            // immediately available to the user.
            MediaScannerConnection.scanFile(this, new String[]{imageFile.getAbsolutePath()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                            Log.e("ExternalStorage", "Scanned " + path + ":");
                            Log.e("ExternalStorage", "-> uri=" + uri);
                        }
                    });
        } catch (Exception e) {
            // The stream is closed on failure too, before the wrapped exception is thrown.
            fOut.close();
            throw new IOException(e);
        }


    }

    /**
     * Back always leaves the editor for the start screen. If an interstitial is loaded it is shown
     * first, and the navigation runs when it is closed.
     */
    @Override
    public void onBackPressed() {

        if (interstitialAd.isLoaded()) {
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    Intent goBack = new Intent(getApplicationContext(), RB_StartActivity.class);
                    // CLEAR_TOP brings back an existing start screen by removing the activities
                    // above it, instead of adding another copy.
                    goBack.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    startActivity(goBack);
                    finish();
                }
            });

            interstitialAd.show();
        } else {
            Intent goBack = new Intent(getApplicationContext(), RB_StartActivity.class);
            goBack.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);

            startActivity(goBack);
            finish();
        }
    }

    /**
     * "No" returns to RB_StartActivity without saving. "Yes" saves through generateBitmap, which
     * then opens RB_DisplayActivity, once saved, rather than the start screen.
     */
    public void Alert() {

        // The dialog offers to save or discard the current work before a new image is started.
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Warning");
        alert.setMessage("Do you want to save before create new?");

        alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                // The listener is set on the builder after the dialog has already been built, so
                // it is not attached to the dialog being shown.
                alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                    }
                });
                // Discarding goes to the start screen with the same flags that onBackPressed uses,
                // but without an ad.
                Intent intent = new Intent(getApplicationContext(),RB_StartActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });


        // Saving here skips the save button's steps, so the action buttons and any edit handles
        // stay as they are when the root layout is drawn.
        alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                generateBitmap();
            }
        });
        alert.show();

    }

    // Using of inner class to modify the scaling and rotation
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        /**
         * Each scale step multiplies the running factor and clamps it. For example, 0.5 times a
         * step of 2.5 gives 1.25, which is clamped to 1.0; 0.2 times 0.25 gives 0.05, which
         * becomes 0.1.
         */
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            mScaleFactor *= detector.getScaleFactor();
            mScaleFactor = Math.max(0.1f, Math.min(mScaleFactor, 1.0f));
            Log.e("EditFrameActivity", "onScale" + mScaleFactor);
            Log.e("EditFrameActivity", "onScale" + mScaleFactor);
            return true;
        }
    }

    private class RotateListener extends RotateGestureDetector.SimpleOnRotateGestureListener {
        @Override
        public boolean onRotate(RotateGestureDetector detector) {
            // The delta is subtracted, so the photo turns with the fingers under the sign
            // convention of the rotate detector.
            mRotationDegree -= detector.getRotationDegreesDelta();
            return true;
        }
    }

    private class MoveListener extends MoveGestureDetector.SimpleOnMoveGestureListener {
        @Override
        public boolean onMove(MoveGestureDetector detector) {
            // The focus point moves by the change in the fingers' focus since the last event, so
            // the photo centre follows the drag.
            PointF d = detector.getFocusDelta();
            mFocusX += d.x;
            mFocusY += d.y;
            Log.e("EditFrameActivity", "lastX" + mFocusX);
            Log.e("EditFrameActivity", "lastY" + mFocusY);
            return true;

        }
    }

    /**
     * The interstitial starts loading at creation; the save and back flows check isLoaded and fall
     * back to direct navigation when it has not loaded yet.
     */
    private void loadInterstitial() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.fullscreen_id));
        // The ad request comes from ConsentSDK, which builds it from the user's consent choice.
        interstitialAd.loadAd(ConsentSDK.getAdRequest(this));


    }

    /**
     * The banner view must exist in rb_edit_view_activity, and this is called after
     * setContentView.
     */
    private void loadBanner() {
        adView = (AdView) findViewById(R.id.adView);
        adView.loadAd(ConsentSDK.getAdRequest(this));
    }



}
