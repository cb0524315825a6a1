/*
 * Caches a header row's device image, title, status text and more icon, looking them up once when
 * the holder is built. Binding and click handling are left to the code that uses the holder.
 */
package com.norvotia.fbwormmonitor.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvotia.fbwormmonitor.R;

public class HeaderHolder extends RecyclerView.ViewHolder {
    public ImageView deviceView;
    public TextView titleView;
    public TextView statusView;
    public ImageView moreView;
    public ImageView videoSeeView;

    public HeaderHolder(View itemView) {
        super(itemView);
        initView();
    }

    private void initView(){
        deviceView = itemView.findViewById(R.id.img_device);
        titleView = itemView.findViewById(R.id.tv_title);
        statusView = itemView.findViewById(R.id.tv_status);
        moreView = itemView.findViewById(R.id.img_more);
    }
}
