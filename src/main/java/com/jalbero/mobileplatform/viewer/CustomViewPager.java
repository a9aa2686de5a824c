/*
 * ViewPager whose swiping stays off until setCanScroll(true) is called; while it is off, the pager
 * neither intercepts nor consumes touches, so its children get them. Touches are also ignored
 * while the BottomMenuWindow instance is showing, and exceptions thrown by ViewPager's own
 * handling are printed and reported as not handled.
 */
package com.jalbero.mobileplatform.viewer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import app.manager.BottomMenuWindow;

public class CustomViewPager extends ViewPager {
    private Context context;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Starts false, so a new pager cannot be swiped.
     */
    private boolean canScroll = false;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!canScroll) {
            return false;
        }


        try {
            return super.onInterceptTouchEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;


    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!canScroll) {
            return false;
        }
        // Stops the pager from reacting to swipes while the bottom menu is open.
        if (BottomMenuWindow.getInstance(context).isShowing())
            return false;
        try {
            return super.onTouchEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void setCanScroll(boolean isCanScroll) {
        this.canScroll = isCanScroll;
    }

}
