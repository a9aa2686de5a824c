/*
 * Styles a TextView as a rounded red pill and re-parents the target view so the badge can overlap
 * it. The constructor puts a FrameLayout where the target was, at the same index and with the
 * target's layout params. It then adds the target and the badge, so the badge draws on top. If the
 * target is null or has no ViewGroup parent, nothing is wrapped and the badge stays unattached.
 * The count is set with setText, and show and hide toggle visibility.
 */
package com.jalbero.mobileplatform.ui;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Red count badge laid over a target view: the target is wrapped in a FrameLayout in its parent
 * and the badge sits in its top-right corner (or its centre). Hidden until show().
 */
public class BadgeView extends TextView {
    public static final int POSITION_TOP_RIGHT = 2;
    public static final int POSITION_CENTER = 5;

    public BadgeView(Context context, View target) {
        super(context);
        // Sizes are in dp scaled by density, so density 2 gives a corner radius of 20 px and a
        // minimum width of 36 px.
        float d = context.getResources().getDisplayMetrics().density;
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xFFFF3B30);
        bg.setCornerRadius(10 * d);
        setBackground(bg);
        setTextColor(0xFFFFFFFF);
        setTextSize(11);
        setGravity(Gravity.CENTER);
        setMinWidth((int) (18 * d));
        setPadding((int) (5 * d), 0, (int) (5 * d), 0);
        setVisibility(View.GONE);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // FrameLayout params must be set before setBadgePosition, because that method casts them.
        setLayoutParams(lp);
        setBadgePosition(POSITION_TOP_RIGHT);
        ViewParent parent = target == null ? null : target.getParent();
        if (parent instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) parent;
            int index = group.indexOfChild(target);
            ViewGroup.LayoutParams targetParams = target.getLayoutParams();
            group.removeView(target);
            FrameLayout container = new FrameLayout(context);
            // The container takes the target's index and params so it fills the same slot, and the
            // target is re-added inside it at wrap-content size.
            group.addView(container, index, targetParams);
            container.addView(target, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            container.addView(this);
        }
    }

    public void setBadgePosition(int position) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
        switch (position) {
            case POSITION_CENTER:
                lp.gravity = Gravity.CENTER;
                break;
            default:
                // Any value other than POSITION_CENTER, including unknown ones, falls back to
                // top-right.
                lp.gravity = Gravity.RIGHT | Gravity.TOP;
        }
        setLayoutParams(lp);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
