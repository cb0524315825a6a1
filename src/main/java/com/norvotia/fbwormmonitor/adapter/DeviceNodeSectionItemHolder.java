/*
 * Holds the views of a device-node section row, looked up once when the holder is built, so later
 * binding uses the cached fields instead of searching the view tree again.
 */
package com.norvotia.fbwormmonitor.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvotia.fbwormmonitor.R;

public class DeviceNodeSectionItemHolder extends RecyclerView.ViewHolder {
    /**
     * The weather, worm and spore layouts are all cached. The holder sets no visibility itself, so
     * showing or hiding them is up to the code that binds it.
     */
    public LinearLayout weatherLayout;
    public RelativeLayout wormLayout;
    public RelativeLayout sporeLayout;
    public TextView descView;

    public ImageView statusView;
    public TextView contentView1;
    public TextView contentView2;
    public TextView contentView3;
    public TextView contentView4;
    public TextView contentView5;
    public TextView contentView6;
    public TextView contentView7;
    public TextView contentView8;
    public TextView contentView9;
    public TextView contentView10;

    public DeviceNodeSectionItemHolder(View itemView) {
        super(itemView);
        initView();
    }

    /**
     * findViewById returns null for any id missing from the inflated layout, so a field stays null
     * if the item layout lacks that view.
     */
    private void initView(){
        weatherLayout = itemView.findViewById(R.id.layout_weather);
        wormLayout = itemView.findViewById(R.id.layout_worm);
        sporeLayout = itemView.findViewById(R.id.layout_spore);
        descView = itemView.findViewById(R.id.tv_desc);
        statusView = itemView.findViewById(R.id.img_device_node_status);
        contentView1 = itemView.findViewById(R.id.tv_content_1);
        contentView2 = itemView.findViewById(R.id.tv_content_2);
        contentView3 = itemView.findViewById(R.id.tv_content_3);
        contentView4 = itemView.findViewById(R.id.tv_content_4);
        contentView5 = itemView.findViewById(R.id.tv_content_5);
        contentView6 = itemView.findViewById(R.id.tv_content_6);
        contentView7 = itemView.findViewById(R.id.tv_content_7);
        contentView8 = itemView.findViewById(R.id.tv_content_8);
        contentView9 = itemView.findViewById(R.id.tv_content_9);
        contentView10 = itemView.findViewById(R.id.tv_content_10);
    }
}
