package com.norvotia.fbwormmonitor.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The floating action button that can be moved out of the way; it behaves as DragView does.
 */
public class DragFloatActionButton extends DragView {

    public DragFloatActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
