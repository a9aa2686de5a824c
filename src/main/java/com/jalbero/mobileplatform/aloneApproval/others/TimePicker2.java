/*
 * Builds a dialog in code that holds a date picker, a 24-hour time picker and an OK button, and
 * keeps both the first display and the returned value inside the range parsed from the start and
 * end strings. The constructor parses the bounds once, and both show(String) and the OK handler
 * reuse them. show(String) fills the pickers, and OK reads them back, closes the dialog and then
 * calls the listener. setShowTime and setShowDate only hide a picker, and a hidden picker still
 * adds its current value to the result.
 */
package com.jalbero.mobileplatform.aloneApproval.others;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.util.Calendar;

import app.manager.DateUtil;

/**
 * Date and time picker dialog bounded by a start and an end ("yyyy-MM-dd HH:mm"); reports the chosen
 * moment in epoch milliseconds.
 */
public class TimePicker2 extends Dialog {

    public interface TimeSetListener {
        void onTimeSet(long millis);
    }

    private final DatePicker datePicker;
    private final TimePicker timePicker;
    private final long start;
    private final long end;

    public TimePicker2(Context context, final TimeSetListener listener, String startTime, String endTime) {
        super(context);
        // The date picker limits only whole days, so the time-of-day part of start and end is
        // enforced later by clamping the combined value.
        start = DateUtil.parseMillis(startTime, true);
        end = DateUtil.parseMillis(endTime, true);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        datePicker = new DatePicker(context);
        datePicker.setMinDate(start);
        datePicker.setMaxDate(end);
        timePicker = new TimePicker(context);
        timePicker.setIs24HourView(true);
        Button okButton = new Button(context);
        okButton.setText(android.R.string.ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar c = Calendar.getInstance();
                // clear() drops the seconds and milliseconds of the current moment, so the result
                // always lands on a whole minute.
                c.clear();
                c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                        timePicker.getCurrentHour(), timePicker.getCurrentMinute());
                // Clamp into [start, end]. For example, if start is 09:30 on the first allowed day
                // and the user picks 08:00 on that day, the start millis are returned.
                long millis = Math.min(Math.max(c.getTimeInMillis(), start), end);
                dismiss();
                // The listener runs after the dialog has been dismissed.
                listener.onTimeSet(millis);
            }
        });
        layout.addView(datePicker);
        layout.addView(timePicker);
        layout.addView(okButton);
        setContentView(layout);
    }

    public void setShowTime(boolean show) {
        timePicker.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setShowDate(boolean show) {
        datePicker.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Opens the dialog on current ("yyyy-MM-dd HH:mm", seconds ignored).
     */
    public void show(String current) {
        // Longer strings, such as ones with seconds, are cut to the 16-character "yyyy-MM-dd
        // HH:mm" form before parsing.
        long millis = DateUtil.parseMillis(current.length() > 16 ? current.substring(0, 16) : current, true);
        Calendar c = Calendar.getInstance();
        // Clamped the same way as on OK, so the pickers never open on a moment outside the range.
        c.setTimeInMillis(Math.min(Math.max(millis, start), end));
        datePicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        timePicker.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(c.get(Calendar.MINUTE));
        show();
    }
}
