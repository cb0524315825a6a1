/*
 * getView inflates a row only when the list view has none to recycle, then hands the row's holder,
 * the item, its position and all rows made so far to convert, which subclasses implement to fill
 * the row.
 */
package com.norvotia.fbwormmonitor.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over the caller's list with one layout per row, filled by convert; viewList holds
 * the rows made so far.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {
    protected Context context;
    private final List<T> list;
    private final int layoutId;
    private final ArrayList<View> viewList = new ArrayList<>();

    public CommonAdapter(Context context, List<T> list, int layoutId) {
        this.context = context;
        this.list = list;
        this.layoutId = layoutId;
    }

    public abstract void convert(ViewHolder holder, T item, int position, ArrayList<View> viewList);

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view asks for no rows.
        return list == null ? 0 : list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
            // The holder is made once per inflated row.
            holder = new ViewHolder(convertView);
            // Only new rows are added, so each row view appears once however often it is recycled.
            viewList.add(convertView);
        } else {
            // A recycled row's holder is read back from its tag, so the holder has to be stored
            // there when it is made.
            holder = (ViewHolder) convertView.getTag();
        }
        convert(holder, getItem(position), position, viewList);
        return convertView;
    }
}
