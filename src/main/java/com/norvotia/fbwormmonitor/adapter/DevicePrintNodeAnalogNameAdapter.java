/*
 * Shows each AnalogBean's name as a chip, tinted with the app icon color when selected and gray
 * otherwise.
 */
package com.norvotia.fbwormmonitor.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;

import com.norvotia.fbwormmonitor.R;
import com.norvotia.fbwormmonitor.base.BaseRcvAdapter;
import com.norvotia.fbwormmonitor.base.BaseViewHolder;
import com.norvotia.fbwormmonitor.bean.AnalogBean;

import java.util.List;

public class DevicePrintNodeAnalogNameAdapter extends BaseRcvAdapter<AnalogBean> {

    public DevicePrintNodeAnalogNameAdapter(Context context, List<AnalogBean> mDatas) {
        super(context, R.layout.item_node_analogname, mDatas);
    }

    @Override
    public void convert(BaseViewHolder holder, int position, AnalogBean tbName) {
        holder.setText(R.id.node_analog_name, tbName.getName());
        // Both branches set a tint, so a row never keeps the tint of an item it showed before. A
        // change to a bean's select flag appears only after the adapter rebinds that row.
        if(tbName.isSelect()) {
            holder.getView(R.id.node_analog_name).setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(context,R.color.app_icon_color)));
        }else {
            holder.getView(R.id.node_analog_name).setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(context,R.color.gray)));
        }
    }
}
