package com.jalbero.mobileplatform.viewer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import com.jalbero.DlpMobileplatform.R;

/**
 * 水印视图
 */
public class WaterMarkView extends View {

	private final String tag = WaterMarkView.class.getSimpleName();

	private String watermarkText;
	private Drawable watermarkDrawable;
	private int color = Color.RED;
	private float textSize = 0;
	private TextPaint textPaint;
	private float diagonal; // 三分之一对角线距离
	private float textWidth; // 水印文字宽度
	private float textBottom; // 水印文字底部与baseLine的距离

	public WaterMarkView(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(attrs, 0);
	}

	public WaterMarkView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(attrs, defStyle);
	}

	private void readAttributes(AttributeSet attrs, int defStyle) {
		// Load attributes
		final TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
				R.styleable.WaterMarkView, defStyle, 0);
		// These indices follow R.styleable.WaterMarkView: 0 is color, 1 is size, 2 is drawable and
		// 3 is string.
		watermarkText = typedArray.getString(3);
		color = typedArray.getColor(0, color);
		textSize = typedArray.getDimension(1, textSize);

		// Set up a callback to invalidate the view on drawable change.
		if (typedArray.hasValue(2)) {
			watermarkDrawable = typedArray.getDrawable(2);
			watermarkDrawable.setCallback(this);
		}

		// All attribute reads must come before this call.
		typedArray.recycle();

		// Set up a paint object
		textPaint = new TextPaint();
		textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextAlign(Paint.Align.LEFT);
	}

	/**
	 * 根据水印长度缩进字号
	 */
	private void fitTextSize() {
		float height = getHeight();
		float width = getWidth();
		// A third of the full diagonal, which is also the diagonal of one cell in the 3x3 grid. A
		// 300x400 view gives 500/3 ≈ 166.7.
		diagonal = (float) (Math.sqrt(width * width + height * height) / 3);
		textPaint.setTextSize(textSize);
		textPaint.setColor(color);
		if (!TextUtils.isEmpty(watermarkText)) {
			float expectWidth = (float) (diagonal * 0.8);
			textWidth = textPaint.measureText(watermarkText);
			// This lowers the textSize field itself, so later draws start from the reduced size.
			// The size never goes below 1, even if the text is still too wide at that size.
			while (textWidth > expectWidth && textSize > 1) {
				textSize--;
				textPaint.setTextSize(textSize);
				textWidth = textPaint.measureText(watermarkText);
			}
		}
		FontMetrics fm = textPaint.getFontMetrics();
		textBottom = fm.bottom;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// This runs at draw time because it depends on getWidth and getHeight, which are zero
		// before layout.
		fitTextSize();
		Path path = null;
		// 水印文字
		float width = getWidth();
		float height = getHeight();
		if (null != watermarkText && "" != watermarkText) {
			// Each cell is a third of the view on each side, so its diagonal equals the stored
			// diagonal. The rate is the share of that diagonal left over on each side of the text,
			// which centres the text. For example, with diagonal 166.7 and a text width of 100,
			// the rate is 0.2. On a 300x400 view that gives offsetX 20 and offsetY 26.7.
			float rate = (diagonal - textWidth) / diagonal / 2;
			float offsetX = rate * width / 3;
			float offsetY = rate * height / 3;

			// 水印按三行三列绘制，此为左上角的字符串
			path = new Path();
			// Each path runs from the lower-left of a cell to its upper-right corner, so the text
			// rises along the cell diagonal.
			path.moveTo(offsetX, height / 3 - offsetY);
			path.lineTo(width / 3, 0);
			canvas.drawTextOnPath(watermarkText, path, 0, 0, textPaint);

			// 第一个象限内的字符串
			path = new Path();
			path.moveTo(width / 3 + offsetX, height / 3 - offsetY);
			path.lineTo(width / 3 * 2, 0);
			canvas.drawTextOnPath(watermarkText, path, 0, 0, textPaint);

			// 第二个象限内的字符串
			path = new Path();
			path.moveTo(width / 3 * 2 + offsetX, height / 3 - offsetY);
			path.lineTo(width, 0);
			canvas.drawTextOnPath(watermarkText, path, 0, 0, textPaint);

			// 第三个象限内的字符串
			path = new Path();
			path.moveTo(offsetX, height / 3 * 2 - offsetY);
			path.lineTo(width / 3, height / 3);
			canvas.drawTextOnPath(watermarkText, path, 0, 0, textPaint);

			// 第四个象限内的字符串
			path = new Path();
			path.moveTo(width / 3 + offsetX, height / 3 * 2 - offsetY);
			path.lineTo(width / 3 * 2, height / 3);
			canvas.drawTextOnPath(watermarkText, path, 0, 0, textPaint);

			// 第五个象限内的字符串
			path = new Path();
			path.moveTo(width / 3 * 2 + offsetX, height / 3 * 2 - offsetY);
			path.lineTo(width, height / 3);
			canvas.drawTextOnPath(watermarkText, path, 0, 0, textPaint);

			// 第六个象限内的字符串
			path = new Path();
			path.moveTo(offsetX, height - offsetY);
			path.lineTo(width / 3, height / 3 * 2);
			canvas.drawTextOnPath(watermarkText, path, 0, 0, textPaint);

			// 第七个象限内的字符串
			path = new Path();
			path.moveTo(width / 3 + offsetX, height - offsetY);
			path.lineTo(width / 3 * 2, height / 3 * 2);
			canvas.drawTextOnPath(watermarkText, path, 0, 0, textPaint);

			// 第八个象限内的字符串
			path = new Path();
			path.moveTo(width / 3 * 2 + offsetX, height - offsetY);
			path.lineTo(width, height / 3 * 2);
			canvas.drawTextOnPath(watermarkText, path, 0, 0, textPaint);
		}

		// 水印图片
		if (watermarkDrawable != null) {
			// The drawable is stretched over the whole view and drawn after the text, so it covers
			// it.
			watermarkDrawable.setBounds(0, 0, (int) width, (int) height);
			watermarkDrawable.draw(canvas);
		}
	}

	/**
	 * Gets the example color attribute value.
	 * 
	 * @return The example color attribute value.
	 */
	public int getExampleColor() {
		return color;
	}

	/**
	 * Sets the view's example color attribute value. In the example view, this
	 * color is the font color.
	 * 
	 * @param exampleColor
	 *            The example color attribute value to use.
	 */
	public void setExampleColor(int exampleColor) {
		// Nothing is invalidated here; the new value shows on the next draw.
		this.color = exampleColor;
	}

	/**
	 * Gets the example dimension attribute value.
	 * 
	 * @return The example dimension attribute value.
	 */
	public float getExampleDimension() {
		return textSize;
	}

	/**
	 * Sets the view's example dimension attribute value. In the example view,
	 * this dimension is the font size.
	 * 
	 * @param exampleDimension
	 *            The example dimension attribute value to use.
	 */
	public void setExampleDimension(float exampleDimension) {
		this.textSize = exampleDimension;
	}

	/**
	 * Gets the example drawable attribute value.
	 * 
	 * @return The example drawable attribute value.
	 */
	public Drawable getExampleDrawable() {
		return watermarkDrawable;
	}

	/**
	 * Sets the view's example drawable attribute value. In the example view,
	 * this drawable is drawn above the text.
	 * 
	 * @param exampleDrawable
	 *            The example drawable attribute value to use.
	 */
	public void setExampleDrawable(Drawable exampleDrawable) {
		this.watermarkDrawable = exampleDrawable;
	}

	/**
	 * Gets the example string attribute value.
	 * 
	 * @return The example string attribute value.
	 */
	public String getExampleString() {
		return watermarkText;
	}

	/**
	 * Sets the view's example string attribute value. In the example view, this
	 * string is the text to draw.
	 * 
	 * @param exampleString
	 *            The example string attribute value to use.
	 */
	public void setExampleString(String exampleString) {
		this.watermarkText = exampleString;
	}

	/**
	 * Adds a watermark window over the activity when the intent's "isSetScreenWaterMark" extra is
	 * set: time, user name and policy text as the intent's watermark extras select. Returns the view
	 * (to remove with the activity's WindowManager) or null.
	 */
	public static WaterMarkView showOver(Activity activity, Intent intent) {
		if (!intent.getBooleanExtra("isSetScreenWaterMark", false)) {
			return null;
		}
		StringBuilder text = new StringBuilder();
		if (intent.getBooleanExtra("screenWaterMarkUsedTime", false)) {
			text.append(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date())).append(' ');
		}
		if (intent.getBooleanExtra("screenWaterMarkUsedName", false) && intent.getStringExtra("userNickName") != null) {
			text.append(intent.getStringExtra("userNickName")).append(' ');
		}
		if (intent.getStringExtra("screenWaterMarkText") != null) {
			text.append(intent.getStringExtra("screenWaterMarkText"));
		}
		WaterMarkView view = new WaterMarkView(activity, null);
		view.setExampleString(text.toString().trim());
		view.setExampleColor(intent.getIntExtra("screenWaterMarkColor", Color.RED) & 0x40ffffff);
		view.setExampleDimension(18 * activity.getResources().getDisplayMetrics().scaledDensity);
		activity.getWindowManager().addView(view, new WindowManager.LayoutParams(
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT));
		return view;
	}
}
