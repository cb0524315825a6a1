/*
 * Caches a row's child views by id: the constructor tags the holder onto the row view, and getView
 * runs findViewById once per id, then answers from the SparseArray.
 */
package com.norvotia.fbwormmonitor.view;

import android.util.SparseArray;
import android.view.View;

/**
 * A row of a CommonAdapter; each view is found once.
 */
public class ViewHolder {
    private final SparseArray<View> views = new SparseArray<>();
    private final View convertView;

    public ViewHolder(View convertView) {
        this.convertView = convertView;
        convertView.setTag(this);
    }

    public View getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return view;
    }
}
