/*
 * Shows one image file named by the "imagePath" intent extra, decoded no larger than the display,
 * shrunk if needed and centred, then panned with one finger or pinch-zoomed with two. Every
 * transform goes through the shared imageMatrix: fitImageToScreen sets its start, onTouch and
 * limitZoom change it, and each change is pushed to the ImageView again. In onCreate,
 * setupWatermark runs first because it sets shareEnabled, which setupMenu reads later when it
 * decides whether to add a share action. Intent extras can also lay a text watermark over the
 * content.
 */
package com.jalbero.mobileplatform.viewer;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalbero.DlpMobileplatform.R;
import com.jalbero.mobileplatform.PlatformApp;
import com.jalbero.mobileplatform.aloneApproval.BaseActivity;

import app.command.AppSession;
import app.util.AppUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MyImageViewer extends BaseActivity implements View.OnTouchListener {

	DisplayMetrics displayMetrics;
	Matrix imageMatrix;
	ImageView imageView;
	/**
	 * Gesture state: 0 idle, 1 one-finger drag, 2 pinch zoom; set only by onTouch and read by
	 * limitZoom.
	 */
	int touchMode;
	PointF startPoint, currentPoint, midPoint;
	String imagePath = null;
	/**
	 * Finger spacing at the previous pinch step, so each move scales by the ratio to the last step
	 * rather than to the start.
	 */
	float lastDistance;
	private boolean shareEnabled;

	
	/**
	 * Keeps the horizontal scale between 0.1 and 4, but only during a pinch, by post-scaling
	 * around the pinch centre; e.g. a scale of 5 gives factor 4/5 = 0.8 and lands on 4.
	 */
	private void limitZoom(){
		float[] value=new float[9];
		imageMatrix.getValues(value);
		if(touchMode==2){
			if(value[Matrix.MSCALE_X]<0.1f){
				float scaleF=0.1f/value[Matrix.MSCALE_X];
				imageMatrix.postScale(scaleF, scaleF, midPoint.x, midPoint.y);
			}
			else if(value[Matrix.MSCALE_X]>4){
				float scaleF=4f/value[Matrix.MSCALE_X];
				imageMatrix.postScale(scaleF, scaleF, midPoint.x, midPoint.y);
			}
		}
	}
	
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * Shrinks the bitmap to fit the screen, then centres it, e.g. 2000x1000 on 1080x1920: factors
	 * 0.54 and 1.92, min 0.54 gives 1080x540, shifted by (0, 690).
	 */
	private void fitImageToScreen() {
		Bitmap b=((BitmapDrawable)imageView.getDrawable()).getBitmap();
		float scalefX=(float)(displayMetrics.widthPixels)/(float)(b.getWidth());
		float scalefY=(float)(displayMetrics.heightPixels)/(float)(b.getHeight());
		float scalef=Math.min(scalefX, scalefY);
		// Capped at 1, so a small image keeps its size and is only centred.
		scalef=Math.min(1, scalef);
		if(scalef<1)
			imageMatrix.postScale(scalef, scalef);
		RectF rect=new RectF(0, 0, b.getWidth(), b.getHeight());
		imageMatrix.mapRect(rect);
		float translateX=(displayMetrics.widthPixels-rect.width())/2f;
		float translateY=(displayMetrics.heightPixels-rect.height())/2f;
		imageMatrix.postTranslate(translateX, translateY);
	}

	private void setupMenu() {
		setTitleAction(0, -11, 
				AppUtils.getFileName(imagePath), null);
		setTitleAction(-1, -11, 
				null, new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				MyImageViewer.this.finish();
				MyImageViewer.this.overridePendingTransition(
						android.R.anim.fade_in, android.R.anim.fade_out);
			}
		});
		// The share action is added only when the intent granted shareFilePermission.
		if(shareEnabled)
			setTitleAction(1, -11, 
					getString(R.string.share), new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					AppUtils.shareFile(MyImageViewer.this, imagePath);
				}
			});
	}


	private void setupWatermark() {
		Intent intent = getIntent();
		shareEnabled = intent.getBooleanExtra("shareFilePermission", false);
		// 获取水印设置
		boolean isSetScreenWaterMark = intent.getBooleanExtra(
				"isSetScreenWaterMark", false);
		boolean screenWaterMarkUsedTime = intent.getBooleanExtra(
				"screenWaterMarkUsedTime", false);
		boolean screenWaterMarkUsedName = intent.getBooleanExtra(
				"screenWaterMarkUsedName", false);
		String userNickName = intent.getStringExtra("userNickName");
		String screenWaterMarkText = intent.getStringExtra("screenWaterMarkText");
		// The appearance values go into AppSession's static fields even when no watermark is
		// drawn.
		AppSession.screenWaterMarkColor = intent.getIntExtra(
				"screenWaterMarkColor", Color.rgb(255, 0, 0));
		AppSession.screenWaterMarkEs = intent
				.getLongExtra("screenWaterMarkEs", 45l);
		AppSession.screenWaterFontSize = intent.getIntExtra(
				"screenWaterFontSize", 18);
		AppSession.screenWaterMarkAlpha = intent.getIntExtra(
				"screenWaterMarkAlpha", 160);
		if (isSetScreenWaterMark) {
			List<String> contents=new ArrayList<String>();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
			if(screenWaterMarkUsedTime)
				contents.add(sdf.format(new Date()) );
			// Name and custom text over 12 characters keep their first 12 plus "...", so a
			// 15-character name shows 12 characters and the ellipsis.
			if(screenWaterMarkUsedName && !TextUtils.isEmpty(userNickName))
				contents.add(userNickName.length()>12
					? userNickName.substring(0, 12)+"..."
					: userNickName);
			if(!TextUtils.isEmpty(screenWaterMarkText))
				contents.add(screenWaterMarkText.length()>12
					? screenWaterMarkText.substring(0, 12)+"..."
					: screenWaterMarkText);
			if (contents.size() != 0) {
				TextView tv = new TextView(MyImageViewer.this);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				// The spacing extra is passed negated, so the default 45 arrives as -45.
				@SuppressWarnings("deprecation")
				WatermarkDrawable md = new WatermarkDrawable(MyImageViewer.this,
						contents, -AppSession.screenWaterMarkEs,
						AppSession.screenWaterFontSize,
						AppSession.screenWaterMarkAlpha,
						AppSession.screenWaterMarkColor);
				tv.setBackgroundDrawable(md);

				// The watermark TextView fills the first child of the window's content frame and
				// is added after the other views there.
				FrameLayout frameLayout = (FrameLayout) getWindow()
						.getDecorView().findViewById(android.R.id.content);
				ViewGroup vg = (ViewGroup) frameLayout.getChildAt(0);
				vg.addView(tv, params);
			}
		}
	}
	
	private void computeMidPoint(PointF midpoint, MotionEvent event) {
		midpoint.set((event.getX(0) + event.getX(1)) / 2,
				(event.getY(0) + event.getY(1)) / 2);
	}

	/**
	 * Besides closing the activity, this ends the whole process through System.exit.
	 */
	public void finish() {
		super.finish();
		System.exit(0);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupWatermark();
		touchMode = 0;
		startPoint = new PointF();
		currentPoint = new PointF();
		midPoint = new PointF();
		imageMatrix = new Matrix();
		imagePath = getIntent().getStringExtra("imagePath");
		this.setContentLayout(R.layout.image_viewer);
		imageView = (ImageView) findViewById(R.id.imag);
		// FLAG_SECURE keeps the window out of screenshots and non-secure displays while loginCount
		// is 0.
		if (PlatformApp.loginCount == 0)
		    getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

		// Reads only the image size first, so the target size is known before any pixels are
		// decoded.
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, bounds);
		Log.i("whd", "Get options H:" + bounds.outHeight + ";W:"
				+ bounds.outWidth);
		Display display = getWindowManager().getDefaultDisplay();
		int dHeight = display.getHeight();
		int dWidth = display.getWidth();
		int outH = bounds.outHeight;
		int outW = bounds.outWidth;
		// Fit width, then height, e.g. 3000x6000 on 1080x1920: width gives 1080x2160, height then
		// gives 3000*1920/6000 = 960, so 960x1920.
		if (outW > dWidth) {
			outH = outH * dWidth / outW;
			outW = dWidth;
		}
		if (outH > dHeight) {
			// scale from the original size, not the width-limited one
			outW = bounds.outWidth * dHeight / bounds.outHeight;
			outH = dHeight;
		}
		Log.i("whd", "Get display H:" + dHeight + ";W:" + dWidth);
		Log.i("whd", "Get Image H:" + outH + ";W:" + outW);
		Bitmap bmp = BitmapLoader.decodeFile(imagePath, outW, outH);
		// On a failed decode, a placeholder is shown and the method returns with no touch listener
		// and no title actions.
		if (bmp == null) {
			Bitmap m = BitmapLoader.decodeResource(getResources(),
					R.drawable.imagefail, 200, 200);
			imageView.setImageBitmap(m);
			displayMetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			fitImageToScreen();
			imageView.setImageMatrix(imageMatrix);
			Toast.makeText(this, getString(R.string.loadingFail),
					Toast.LENGTH_LONG).show();
			return;
		}
		imageView.setImageBitmap(bmp);
		imageView.setOnTouchListener(this);
		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		fitImageToScreen();
		imageView.setImageMatrix(imageMatrix);
		setupMenu();
	}

	/**
	 * Recycles whichever bitmap is shown, the loaded image or the placeholder, after the base
	 * teardown.
	 */
	protected void onDestroy() {
		Log.i("ImgView", "On Destry!");
		super.onDestroy();
		Bitmap b=((BitmapDrawable)imageView.getDrawable()).getBitmap();
		if(b!=null&&!b.isRecycled())
			b.recycle();
		imageMatrix.reset();
		imageView.destroyDrawingCache();
		System.gc();
		Runtime.getRuntime().gc();
	}
	
	/**
	 * Back closes with a fade, and the key is still passed to the base class.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			MyImageViewer.this.overridePendingTransition(
					android.R.anim.fade_in, android.R.anim.fade_out);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Always returns true, so this view gets every event of a gesture.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			touchMode = 1;
			startPoint.set(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			if (touchMode == 1) {
				currentPoint.set(event.getX(), event.getY());
				// Moves by the change since the last event, then makes the current point the new
				// start, so each drag step adds only its own distance.
				imageMatrix.postTranslate(currentPoint.x - startPoint.x,
						currentPoint.y - startPoint.y);
				startPoint.set(currentPoint);
			} else if (touchMode == 2) {
				float moveDis = spacing(event);
				// Pinch steps with fingers 10 px apart or less do not scale, but the zoom is still
				// clamped, e.g. spacing 200 then 220 gives scale 1.1.
				if (moveDis > 10) {
					float scale = moveDis / lastDistance;
					imageMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
					lastDistance = moveDis;
				}
				limitZoom();
			}
			imageView.setImageMatrix(imageMatrix);
			break;
		case MotionEvent.ACTION_UP:
		// Lifting any finger ends the gesture, so the remaining finger does not drag until a new
		// down event.
		case MotionEvent.ACTION_POINTER_UP:
			touchMode = 0;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// A pinch starts only if the fingers are more than 10 px apart; its centre is fixed
			// here and not moved during the pinch.
			lastDistance = spacing(event);
			if (spacing(event) > 10) {
				touchMode = 2;
				computeMidPoint(midPoint, event);
			}
			break;
		case MotionEvent.ACTION_OUTSIDE:
		default:
			break;
		}
		return true;
	}
}
