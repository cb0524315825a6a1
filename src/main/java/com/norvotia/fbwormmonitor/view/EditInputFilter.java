package com.norvotia.fbwormmonitor.view;

/**
 * The filter of the settings' number fields: only numbers from 0 up to max (by default, any
 * non-negative number) can be typed.
 */
public class EditInputFilter extends InputFilterMinMax {

    public EditInputFilter() {
        this(Integer.MAX_VALUE);
    }

    public EditInputFilter(int max) {
        super(0, max);
    }
}
