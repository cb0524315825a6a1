/*
 * Shows each string of a list as a one-line row, writing it into tv_1 of the item_string_title
 * layout.
 */
package com.norvotia.fbwormmonitor.adapter;

import android.content.Context;

import com.norvotia.fbwormmonitor.R;
import com.norvotia.fbwormmonitor.base.BaseRcvAdapter;
import com.norvotia.fbwormmonitor.base.BaseViewHolder;

import java.util.List;

public class StringAdapter extends BaseRcvAdapter<String> {

    public StringAdapter(Context context, List<String> dates) {
        super(context, R.layout.item_string_title, dates);
    }


    /**
     * Each position gets its own string, with no formatting applied.
     */
    @Override
    public void convert(BaseViewHolder holder, int position, String s) {
        holder.setText(R.id.tv_1,s);
    }
}
