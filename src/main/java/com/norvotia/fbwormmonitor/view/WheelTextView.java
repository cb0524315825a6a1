package com.norvotia.fbwormmonitor.view;

import android.content.Context;
import android.widget.TextView;

/**
 * A cell of a wheel picker (see NumberAdapter).
 */
public class WheelTextView extends TextView {

    public WheelTextView(Context context) {
        super(context);
    }
}
