package com.norvotia.fbwormmonitor.view;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Rejects any edit whose resulting number falls outside the inclusive range set by min and max.
 */
public class InputFilterMinMax implements InputFilter {

    private double min, max;

    public InputFilterMinMax(double min, double max) {
        this.min = min;
        this.max = max;
    }

    public InputFilterMinMax(String min, String max) {
        this.min = Double.parseDouble(min);
        this.max = Double.parseDouble(max);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        try {
            // Tests the text as it would read after the edit; a pure deletion tests the current
            // text, as before. Unparseable text such as a lone "-" is refused. Returning "" drops
            // the input; null keeps it.
            String result = start == end ? dest.toString()
                    : dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                    + dest.subSequence(dend, dest.length());
            double input = Double.parseDouble(result);
            if (isInRange(min, max, input))
                return null;
        } catch (NumberFormatException nfe) { }
        return "";
    }

    private boolean isInRange(double a, double b, double c) {
        // The bounds may be given in either order.
        return b > a ? c >= a && c <= b : c >= b && c <= a;
    }
}
