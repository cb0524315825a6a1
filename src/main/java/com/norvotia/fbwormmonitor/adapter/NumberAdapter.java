/*
 * Supplies the rows of a wheel picker gallery, one centered 16-size WheelTextView per string, each
 * a fixed 40 dp tall.
 */
package com.norvotia.fbwormmonitor.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.norvotia.fbwormmonitor.util.SystemUtil;
import com.norvotia.fbwormmonitor.view.TosGallery;
import com.norvotia.fbwormmonitor.view.WheelTextView;

public class NumberAdapter extends BaseAdapter {

    /**
     * The 40 here is replaced in the constructor by 40 dp converted to pixels.
     */
    int mHeight = 40; //单元格高度
    String[] mData = null; //数据
    Context context;
    public NumberAdapter(String[] items, Context context) {
        this.mHeight = SystemUtil.dip2px(context, 40);
        this.mData = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null array yields an empty list instead of a NullPointerException.
        return mData != null?mData.length:0;
    }

    @Override
    public View getItem(int position) {
        // Returns a newly built view for the position rather than the string data.
        return getView(position, null, null);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WheelTextView view = null;

        // A new view is built only when none is offered for reuse; a recycled convertView is
        // assumed to be a WheelTextView and only gets its text replaced.
        if (convertView == null) {
            convertView = (WheelTextView) new WheelTextView(context);
            convertView.setLayoutParams(new TosGallery.LayoutParams(TosGallery.LayoutParams.FILL_PARENT, mHeight));
            view = (WheelTextView) convertView;
            view.setTextSize(16);
            view.setGravity(Gravity.CENTER);
        }

        String text = mData[position];

        view = view == null ? (WheelTextView)convertView : view;
        view.setText(text);

        return convertView;
    }
}
