/*
 * Shows analog factor names as chips, tinting each background the app icon color when its bean is
 * selected and gray otherwise.
 */
package com.norvotia.fbwormmonitor.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;

import com.norvotia.fbwormmonitor.R;
import com.norvotia.fbwormmonitor.base.BaseRcvAdapter;
import com.norvotia.fbwormmonitor.base.BaseViewHolder;
import com.norvotia.fbwormmonitor.bean.AnalogFactorBean;

import java.util.List;

public class IrrigationPrintNodeAnalogNameAdapter extends BaseRcvAdapter<AnalogFactorBean> {

    public IrrigationPrintNodeAnalogNameAdapter(Context context, List<AnalogFactorBean> mList) {
        super(context, R.layout.item_node_analogname, mList);
    }

    @Override
    public void convert(BaseViewHolder holder, int position, AnalogFactorBean bean) {
        holder.setText(R.id.node_analog_name, bean.getName());
        // Both branches set a tint, so a recycled view never keeps the previous bean's selection
        // color.
        if (bean.isSelect()) {
            holder.getView(R.id.node_analog_name).setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.app_icon_color)));
        } else {
            holder.getView(R.id.node_analog_name).setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.gray)));
        }

    }

}
