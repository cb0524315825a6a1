/*
 * Caches the see-all text view of a list footer row, so the code that binds the holder can set its
 * text or click handling.
 */
package com.norvotia.fbwormmonitor.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norvotia.fbwormmonitor.R;

public class FooterHolder extends RecyclerView.ViewHolder {
    public TextView seeAllBtn;
    public FooterHolder(View itemView) {
        super(itemView);
        initView(itemView);
    }

    private void initView(View itemView){
       seeAllBtn = itemView.findViewById(R.id.tv_see_all);
    }
}
