/*
 * Feeds a list view with rows that pair a title string with an icon, both taken from the same
 * position. The row count comes from the strings list, and resids is read at the same index, so
 * the two must line up. Row views are inflated from popup_item only when no recycled view is
 * given, and are filled again on every call.
 */
package com.norvotia.fbwormmonitor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvotia.fbwormmonitor.R;
import com.norvotia.fbwormmonitor.util.ViewHolder;

import java.util.List;

/**
 * PopWindow基础布局Adapter
 */
public class TitlePopupAdapter extends BaseAdapter {

    private List<String> strings;
    /**
     * Icon resource ids, parallel to strings. It must hold at least as many entries as strings, or
     * getView throws ArrayIndexOutOfBoundsException.
     */
    private int[] resids;
    private Context mContext;
    private LayoutInflater mLayoutInflater;

    public TitlePopupAdapter(Context context, List<String> strings, int[] resids) {
        super();
        this.strings = strings;
        this.resids = resids;
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        // Only the strings decide the row count, so extra icon ids are ignored.
        return strings.size();
    }

    @Override
    public Object getItem(int position) {
        return strings.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the id, so ids are not stable if the strings list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused as it is, and its title and icon are set again below.
        if (null == convertView) {
            convertView = mLayoutInflater.inflate(R.layout.popup_item, null);
        }

        TextView title = ViewHolder.get(convertView, R.id.tv_title_item);
        title.setText(strings.get(position));
        ImageView iv_icon = ViewHolder.get(convertView, R.id.iv_icon);
        // Uses the icon id at the same position as the title.
        iv_icon.setImageResource(resids[position]);

        return convertView;
    }

}
