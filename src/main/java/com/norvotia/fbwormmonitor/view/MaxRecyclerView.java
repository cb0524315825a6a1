/*
 * Makes a RecyclerView measure itself as tall as all its items instead of keeping to a bounded
 * height.
 */
package com.norvotia.fbwormmonitor.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class MaxRecyclerView extends RecyclerView {
    public MaxRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaxRecyclerView(Context context) {
        super(context);
    }

    @Override
    public void onMeasure(int widthSpec, int heightSpec) {
        // Integer.MAX_VALUE >> 2 (536870911) still fits MeasureSpec's size bits, so AT_MOST lets
        // the list grow to its content; width passes unchanged.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthSpec, expandSpec);
    }
}
