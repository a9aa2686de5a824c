/*
 * Horizontal tab bar with one tab per icon and title pair, each tab an icon above a label.
 * Clicking a tab that is not selected notifies the listener and then restyles the old and new tabs
 * through setIndicator. selectedIndex and tabViews are static, so all instances share them, and
 * setIndicator updates the most recently constructed bar.
 */
package com.jalbero.mobileplatform.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalbero.DlpMobileplatform.R;

public class FragmentIndicator extends LinearLayout implements View.OnClickListener {
	private Context context;
	private int offset = 0;
	/**
	 * Static and shared with tabViews, so setIndicator can be called without an instance.
	 */
	private static int selectedIndex;
	private static View[] tabViews;
	
	public static int[] iconResources = new int[] {
		R.drawable.my_approval_no_select, R.drawable.approval_log_no_select, R.drawable.file_list_no_select
	};
	public static String[] titles = new String[] { "我的审批", "审批记录", "下载记录" };
	
	/**
	 * Alpha 0 leaves the icon untinted; the active tint is the same green at alpha 144.
	 */
	private static final int iconTintNone = Color.argb(0, 0, 255, 0);
	private static final int iconTintActive = Color.argb(144, 0, 255, 0);
	private static final int textColorInactive = Color.argb(255, 152, 152, 152);
	private static final int textColorActive = Color.argb(255, 36, 192, 101);
	private static final int backgroundColor = Color.argb(255, 239, 239, 239);

	public FragmentIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// The first tab is recorded as selected but is still drawn with inactive colours until
		// setIndicator restyles it.
		selectedIndex = 0;
		setOrientation(LinearLayout.HORIZONTAL);
		setBackgroundColor(backgroundColor);

		initTabs(iconResources, titles);
	}
	
	/**
	 * The string tags let setIndicator find the icon and label again with findViewWithTag; weight
	 * 1 gives every tab an equal share of the width.
	 */
	private View createTab(int icon, String title, int textColor, String iconTag, String titleTag) {
		LinearLayout ll = new LinearLayout(getContext());
		ll.setPadding(0, 8, 0, 8);
		ll.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
		ll.setLayoutParams(llp);
		ll.setGravity(Gravity.CENTER);

		ImageView iv = new ImageView(getContext());
		iv.setTag(iconTag);
		// Layout parameters are in pixels, so the icon is 42 by 42 pixels whatever the screen
		// density.
		LinearLayout.LayoutParams ivp = new LinearLayout.LayoutParams(42, 42);
		iv.setColorFilter(iconTintNone);
		iv.setLayoutParams(ivp);
		iv.setImageResource(icon);

		TextView tv = new TextView(getContext());
		tv.setFocusable(true);
		tv.setGravity(Gravity.CENTER);
		tv.setTag(titleTag);
		LinearLayout.LayoutParams tvp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		tv.setLayoutParams(tvp);
		tv.setTextColor(textColor);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
		tv.setText(title);

		ll.addView(iv);
		ll.addView(tv);

		return ll;
	}
	
	private void initTabs(int[] icons, String[] titles) {
		// Both arrays need at least length entries, since each index reads icons[i] and titles[i];
		// the bundled arrays hold three each.
		int length = Math.max(icons.length, titles.length);
		tabViews = new View[length];
		for(int i = 0; i < length; i++) {
			tabViews[i] = createTab(icons[i], titles[i], textColorInactive, "TAG_ICON_" + i, "TAG_TEXT_" + i);
			// The container's Integer tag is the tab index that onClick reads back.
			tabViews[i].setTag(i);
			tabViews[i].setOnClickListener(this);
			this.addView(tabViews[i]);
		}
	}
	
	/**
	 * Index must be within tabViews. Example: with tab 0 selected, setIndicator(2) greys tab 0,
	 * highlights tab 2 and sets selectedIndex to 2. If index equals selectedIndex, the tab ends up
	 * highlighted because the second step runs last.
	 */
	public static void setIndicator(int index) {
		ImageView typeView;
		TextView textView;
		typeView = (ImageView) tabViews[selectedIndex].findViewWithTag("TAG_ICON_" + selectedIndex);
		typeView.setImageResource(iconResources[selectedIndex]);
		typeView.setColorFilter(iconTintNone);
		textView = (TextView) tabViews[selectedIndex].findViewWithTag("TAG_TEXT_" + selectedIndex);
		textView.setTextColor(textColorInactive);
		textView.getPaint().setFakeBoldText(false);

		typeView = (ImageView) tabViews[index].findViewWithTag("TAG_ICON_" + index);
		typeView.setImageResource(iconResources[index]);
		typeView.setColorFilter(iconTintActive);
		textView = (TextView) tabViews[index].findViewWithTag("TAG_TEXT_" + index);
		textView.setTextColor(textColorActive);
		textView.getPaint().setFakeBoldText(true);

		selectedIndex = index;
	}

	public void setOnIndicateListener(OnIndicateListener listener) {
		this.listener = listener;
	}

	public interface OnIndicateListener {
		void onIndicate(View v, int which);
	}

	private OnIndicateListener listener;

	@Override
	public void onClick(View v) {
		// Without a listener, clicks change nothing, not even the highlight.
		if (null != listener) {
			int i = (Integer) v.getTag();
			if (selectedIndex != i) {
				// The listener runs before the restyle, so inside onIndicate selectedIndex still
				// names the previous tab.
				listener.onIndicate(v, i);
				setIndicator(i);
			}
		}
	}
}
