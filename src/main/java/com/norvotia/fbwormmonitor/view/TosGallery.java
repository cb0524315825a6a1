package com.norvotia.fbwormmonitor.view;

import android.content.Context;
import android.view.ViewGroup;

/**
 * The wheel that NumberAdapter's cells are made for; so far only the cells' layout parameters are
 * used.
 */
public abstract class TosGallery extends ViewGroup {

    public TosGallery(Context context) {
        super(context);
    }

    public static class LayoutParams extends ViewGroup.LayoutParams {

        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }
}
