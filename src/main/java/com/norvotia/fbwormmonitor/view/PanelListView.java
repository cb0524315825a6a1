/*
 * Builds the table in code: a header of item_panel_header cells and a ListView of the adapter's
 * rows are stacked in one vertical layout inside a HorizontalScrollView, so header and rows scroll
 * sideways together while the ListView scrolls its rows vertically under a fixed header. The
 * headers set before setAdapter decide the columns.
 */
package com.norvotia.fbwormmonitor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norvotia.fbwormmonitor.R;

/**
 * A table: a header row over the rows of a CommonAdapter (layout item_hisdev), scrolled sideways
 * together. The rows' first cell is the record time, which the header names itself before the
 * given titles.
 */
public class PanelListView extends LinearLayout {
    /**
     * Empty until set, which leaves only the record-time column.
     */
    private String[] headers = new String[0];

    public PanelListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setHeaderListData(String[] headers) {
        this.headers = headers;
    }

    /**
     * Builds the table; call setHeaderListData first.
     */
    public void setAdapter(CommonAdapter<?> adapter) {
        int firstWidth = getResources().getDimensionPixelSize(R.dimen.cell_first_width);
        int cellWidth = getResources().getDimensionPixelSize(R.dimen.cell_width);
        int rowHeight = getResources().getDimensionPixelSize(R.dimen.cell_height);
        LinearLayout table = new LinearLayout(getContext());
        table.setOrientation(VERTICAL);
        LinearLayout header = new LinearLayout(getContext());
        int width = 0;
        // headers.length + 1 cells: index 0 is the record time, index i shows headers[i - 1].
        for (int i = 0; i <= headers.length; i++) {
            TextView title = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.item_panel_header, header, false);
            title.setText(i == 0 ? getContext().getString(R.string.recordtime) : headers[i - 1]);
            int w = i == 0 ? firstWidth : cellWidth;
            header.addView(title, new LayoutParams(w, rowHeight));
            // width sums the column widths: with 3 headers, a first width of 120 and a cell width
            // of 80 it is 120 + 3 * 80 = 360.
            width += w;
        }
        table.addView(header);
        ListView rows = new ListView(getContext());
        rows.setAdapter(adapter);
        // The ListView gets an explicit width because a HorizontalScrollView does not bound its
        // child's width; cell_select_width is added on top of the header columns.
        table.addView(rows, new LayoutParams(width + getResources().getDimensionPixelSize(R.dimen.cell_select_width), LayoutParams.MATCH_PARENT));
        HorizontalScrollView scroll = new HorizontalScrollView(getContext());
        scroll.addView(table);
        addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
