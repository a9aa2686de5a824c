/*
 * Draws itself from a single boolean: onDraw picks the track colour and puts the knob at the right
 * end when on and the left end when off. The click handler set in the constructor flips the value
 * through setOn, which triggers a redraw, and only then notifies the listener. The listener is
 * held in a field, so it can be replaced at any time.
 */
package com.jalbero.mobileplatform.viewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * iOS-style on/off switch: a rounded track (green when on, grey when off) with a white knob.
 * A tap flips the state and tells the listener; setOn changes the state without telling it.
 */
public class ShSwitchView extends View {

    public interface SwitchStateListener {
        void onSwitchStateChanged(boolean isOn);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private boolean on;
    private SwitchStateListener listener;

    public ShSwitchView(Context context) {
        this(context, null);
    }

    public ShSwitchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShSwitchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Calling setOnClickListener from outside would replace this handler and stop the tap from
        // flipping the switch.
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setOn(!on);
                if (listener != null) {
                    // Reports the new state, read after setOn has run.
                    listener.onSwitchStateChanged(on);
                }
            }
        });
    }

    public void setOnSwitchStateChangeListener(SwitchStateListener listener) {
        this.listener = listener;
    }

    public void setOn(boolean on) {
        this.on = on;
        invalidate();
    }

    public boolean isOn() {
        return on;
    }

    public boolean isChecked() {
        return on;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float d = getResources().getDisplayMetrics().density;
        // The preferred size is 51x31 dp, e.g. 102x62 px at density 2; resolveSize lets an exact
        // or smaller parent constraint win.
        setMeasuredDimension(resolveSize((int) (51 * d), widthMeasureSpec),
                resolveSize((int) (31 * d), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight(), r = h / 2;
        rect.set(0, 0, w, h);
        // A disabled switch shows a lighter grey whatever its state.
        paint.setColor(!isEnabled() ? 0xFFDDDDDD : on ? 0xFF4CD964 : 0xFFCCCCCC);
        canvas.drawRoundRect(rect, r, r, paint);
        paint.setColor(0xFFFFFFFF);
        // The knob centre sits one radius in from the chosen end; radius minus 2 px leaves a rim
        // of track around it.
        canvas.drawCircle(on ? w - r : r, r, r - 2, paint);
    }
}
