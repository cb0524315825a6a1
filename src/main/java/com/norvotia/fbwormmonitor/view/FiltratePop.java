/*
 * Builds a drop-down from popup_filtrate: each child of layout_filtrate gets a click listener that
 * closes the popup and passes the row's text and integer tag to the listener set by
 * setOnItemOnClickListener.
 */
package com.norvotia.fbwormmonitor.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norvotia.fbwormmonitor.R;

/**
 * Popup of the status filters. Each row's tag is the filter it stands for: 4 all, 0 offline,
 * 1 online, 2 alarm, 3 online or alarm. A tap closes the popup and hands the row's text and tag on.
 */
public class FiltratePop extends PopupWindow {

    private OnItemOnClickListener mItemOnClickListener;

    public FiltratePop(Context mContext, int width, int height) {
        // Focusable and given a background, so the back key and a touch outside close it; without
        // a background drawable older platforms do not dismiss on outside touches.
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        setWidth(width);
        setHeight(height);
        setBackgroundDrawable(new BitmapDrawable());
        View view = LayoutInflater.from(mContext).inflate(R.layout.popup_filtrate, null);
        setContentView(view);

        LinearLayout list = view.findViewById(R.id.layout_filtrate);
        // Every child has to be a TextView whose tag parses as an int, or the cast here or
        // Integer.parseInt on click throws.
        for (int i = 0; i < list.getChildCount(); i++) {
            final TextView item = (TextView) list.getChildAt(i);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissed before the listener runs, so the popup closes even when no
                    // listener is set.
                    dismiss();
                    if (mItemOnClickListener != null) {
                        mItemOnClickListener.onItemClick(item.getText().toString(), Integer.parseInt(item.getTag().toString()));
                    }
                }
            });
        }
    }

    public void show(View anchor) {
        showAsDropDown(anchor);
    }

    public void setOnItemOnClickListener(OnItemOnClickListener listener) {
        mItemOnClickListener = listener;
    }

    public interface OnItemOnClickListener {
        void onItemClick(String item, int tag);
    }
}
