/*
 * Two time texts serve as both display and state: pick reads a text as the pickers' start value
 * and writes the chosen time back, and getSelectedItem parses both texts to build the result.
 * Confirm dismisses the dialog and passes that one string to the listener; cancel only dismisses.
 */
package com.norvotia.fbwormmonitor.view;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.view.Window;
import android.widget.TextView;

import com.norvotia.fbwormmonitor.R;
import com.norvotia.fbwormmonitor.util.DateUtil;

import java.util.Calendar;
import java.util.Date;

/**
 * Picks a time range: tapping the begin or the end time asks for a date, then an hour and minute.
 * Confirming tells the listener; getSelectedItem then gives "begin~end~days~begin": both times as
 * "yyyy-MM-dd HH:mm:ss", and the number of days the range spans (at least 1).
 */
public class SelectHhmmDialog extends Dialog {
    /**
     * One day in milliseconds, the unit of the day count.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    private final Activity activity;
    private final TextView beginView;
    private final TextView endView;
    private DialogListener listener;

    public SelectHhmmDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_select_time);
        beginView = findViewById(R.id.tv_begin_time);
        endView = findViewById(R.id.tv_end_time);
        beginView.setOnClickListener(v -> pick(beginView));
        endView.setOnClickListener(v -> pick(endView));
        findViewById(R.id.btn_cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.btn_sure).setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onDialogExecute(getSelectedItem());
            }
        });
    }

    /**
     * The times shown when the dialog opens, as "yyyy-MM-dd HH:mm:ss".
     */
    public void setData(String begin, String end) {
        beginView.setText(begin);
        endView.setText(end);
    }

    public void setListener(DialogListener listener) {
        this.listener = listener;
    }

    public String getSelectedItem() {
        String begin = beginView.getText().toString();
        String end = endView.getText().toString();
        // Both texts have to hold parseable times, so setData must be called before the dialog can
        // be confirmed.
        long span = DateUtil.StringDateTime(end).getTime() - DateUtil.StringDateTime(begin).getTime();
        // Rounds up to whole days: 25 hours gives (25 h + 24 h - 1 ms) / 24 h = 2, exactly 24
        // hours gives 1, and a zero or negative span gives 1.
        long days = Math.max(1, (span + DAY - 1) / DAY);
        return begin + "~" + end + "~" + days + "~" + begin;
    }

    private void pick(TextView target) {
        Calendar calendar = Calendar.getInstance();
        // The pickers start at the shown time, or at now when the text does not parse.
        Date shown = DateUtil.StringDateTime(target.getText().toString());
        if (shown != null) {
            calendar.setTime(shown);
        }
        new DatePickerDialog(activity, (datePicker, year, month, day) -> {
            // The month passes straight through, as both the picker and Calendar count it from 0;
            // hour and minute are kept and seed the time picker.
            calendar.set(year, month, day);
            new TimePickerDialog(activity, (timePicker, hour, minute) -> {
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                calendar.set(Calendar.MINUTE, minute);
                // Seconds are zeroed because the picker sets only hour and minute.
                calendar.set(Calendar.SECOND, 0);
                // Written only once a time is chosen; cancelling either picker leaves the text
                // unchanged.
                target.setText(DateUtil.datetimeFormat.format(calendar.getTime()));
            }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }
}
