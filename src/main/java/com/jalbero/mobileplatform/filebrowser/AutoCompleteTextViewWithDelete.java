/*
 * Search box with autocomplete that shows a search icon on the left and, once there is text, a
 * delete icon on the right; lifting a finger on that right icon clears the text. A TextWatcher
 * reruns updateDrawables after every edit so the icons follow the current length, and
 * onFocusChange hides the delete icon when focus leaves.
 */
package com.jalbero.mobileplatform.filebrowser;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;

import com.jalbero.DlpMobileplatform.R;

public class AutoCompleteTextViewWithDelete extends AutoCompleteTextView
		implements View.OnFocusChangeListener {
	private Context context = null;
	Drawable deleteDrawable = null;
	Drawable searchDrawable = null;

	public AutoCompleteTextViewWithDelete(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initDrawables();
	}

	public AutoCompleteTextViewWithDelete(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initDrawables();
	}

	/**
	 * Both drawables must be loaded before the watcher is added and before the first
	 * updateDrawables call, because updateDrawables and onTouchEvent read them; the last call sets
	 * the icons for any text already present.
	 */
	private void initDrawables() {
		deleteDrawable = context.getResources().getDrawable(R.drawable.delete_selector);
		searchDrawable = context.getResources().getDrawable(R.drawable.ic_search_dark);
		addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				updateDrawables();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});
		updateDrawables();
	}

	/**
	 * setCompoundDrawablesWithIntrinsicBounds also sets each drawable's bounds to its intrinsic
	 * size, and onTouchEvent later reads that size as the icon height.
	 */
	private void updateDrawables() {
		int len = this.length();
		if (0 == len) {
			// 用户没有输入内容
			setCompoundDrawablesWithIntrinsicBounds(searchDrawable, null, null, null);
		} else {
			// 用户输入内容
			setCompoundDrawablesWithIntrinsicBounds(searchDrawable, null, deleteDrawable, null);
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			updateDrawables();
		} else {
			setCompoundDrawablesWithIntrinsicBounds(searchDrawable, null, null, null);
		}
	}

	// 手指离开时执行的操作
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 判断是否点击了删除图标
		if (deleteDrawable != null) {
			final int currentAction = event.getAction();
			if (currentAction == MotionEvent.ACTION_UP) {
				// The hit area is the strip taken by the right drawable, from the width minus the
				// total right padding to the width minus the plain right padding. With no right
				// drawable the two paddings are equal, so the range is empty and nothing is
				// cleared.
				int x = (int) event.getX();
				boolean isInnerWidth = (x > getWidth() - getTotalPaddingRight())
						&& (x < getWidth() - getPaddingRight());

				int height = deleteDrawable.getBounds().height();
				int y = (int) event.getY();
				// The icon is centred vertically; for example, a view 100 high with a 40-high icon
				// gives distance 30, so y must lie between 30 and 70.
				int distance = (getHeight() - height) / 2;

				boolean isInnerHeight = (y > distance) && (y < (distance + height));
				if (isInnerWidth && isInnerHeight) {
					setText("");
				}
			}
		}
		// The event is always passed on, so normal autocomplete touch handling still runs after a
		// clear.
		return super.onTouchEvent(event);
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}
}
