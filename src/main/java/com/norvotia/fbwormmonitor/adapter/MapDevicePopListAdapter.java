/*
 * Fills the map popup's device list. Each row gets a type icon, a background shape for offline,
 * online or alarming status, and the device name.
 */
package com.norvotia.fbwormmonitor.adapter;

import android.content.Context;

import com.norvotia.fbwormmonitor.R;
import com.norvotia.fbwormmonitor.base.BaseRcvAdapter;
import com.norvotia.fbwormmonitor.base.BaseViewHolder;
import com.norvotia.fbwormmonitor.bean.Device;

import java.util.List;

public class MapDevicePopListAdapter extends BaseRcvAdapter<Device> {

    public MapDevicePopListAdapter(Context context, List<Device> dataList) {
        super(context, R.layout.item_pop_device, dataList);
    }

    @Override
    public void convert(BaseViewHolder holder, int position, Device device) {
        // Types 0 and 6 share the worm icon. A type outside 0–6 sets no icon, so a recycled row
        // keeps the icon from its earlier bind.
        if (device.getDeviceType().intValue() == 0) {
            holder.setImageView(R.id.iv_icon, R.mipmap.icon_type_worm);
        } else if (device.getDeviceType().intValue() == 6) {
            holder.setImageView(R.id.iv_icon, R.mipmap.icon_type_worm);
        } else if (device.getDeviceType().intValue() == 1) {
            holder.setImageView(R.id.iv_icon, R.mipmap.icon_type_weather);
        } else if (device.getDeviceType().intValue() == 2) {
            holder.setImageView(R.id.iv_icon, R.mipmap.icon_type_video);
        } else if (device.getDeviceType().intValue() == 3) {
            holder.setImageView(R.id.iv_icon, R.mipmap.icon_type_soil);
        } else if (device.getDeviceType().intValue() == 4) {
            holder.setImageView(R.id.iv_icon, R.mipmap.icon_type_spore);
        } else if (device.getDeviceType().intValue() == 5) {
            holder.setImageView(R.id.iv_icon, R.mipmap.icon_type_irrigate);
        }
        // 0 离线，1 在线，2 报警
        if (device.getDeviceStatus() == 0) {
            holder.setBackgroundRes(R.id.iv_icon, R.drawable.shape_offline_state);
        } else if (device.getDeviceStatus() == 1) {
            holder.setBackgroundRes(R.id.iv_icon, R.drawable.shape_online_state);
        } else if (device.getDeviceStatus() == 2) {
            holder.setBackgroundRes(R.id.iv_icon, R.drawable.shape_alarming_state);
        }

        holder.setText(R.id.tv_device_title, device.getDeviceName());

    }

}
