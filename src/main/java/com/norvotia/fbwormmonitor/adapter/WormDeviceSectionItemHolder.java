/*
 * Holds the description text, status image and two content text views of a section item row,
 * looking each one up by id once when the holder is built, so binding code can reach them directly
 * through the public fields.
 */
package com.norvotia.fbwormmonitor.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvotia.fbwormmonitor.R;

public class WormDeviceSectionItemHolder extends RecyclerView.ViewHolder {
    public TextView descView;
    public ImageView statusView;
    public TextView contentView1;
    public TextView contentView2;

    public WormDeviceSectionItemHolder(View itemView) {
        super(itemView);
        initView();
    }

    private void initView() {

        descView = itemView.findViewById(R.id.tv_desc);
        statusView = itemView.findViewById(R.id.img_device_node_status);
        contentView1 = itemView.findViewById(R.id.tv_content_1);
        contentView2 = itemView.findViewById(R.id.tv_content_2);

    }

}
