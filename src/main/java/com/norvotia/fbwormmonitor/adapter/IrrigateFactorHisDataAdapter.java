/*
 * Binds historical readings of an irrigation factor into table rows: date, online or offline
 * status, factor value and electric quantity. A signal of 0 or 200 counts as offline and blanks
 * both values. Alarm bits turn cells red. A checkbox image toggles the bean's selected flag,
 * reports it to the OnSelectListener and rebinds every row.
 */
package com.norvotia.fbwormmonitor.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.norvotia.fbwormmonitor.R;
import com.norvotia.fbwormmonitor.base.BaseRcvAdapter;
import com.norvotia.fbwormmonitor.base.BaseViewHolder;
import com.norvotia.fbwormmonitor.bean.IrrigateFactorHisDataBean;

import java.util.List;

public class IrrigateFactorHisDataAdapter extends BaseRcvAdapter<IrrigateFactorHisDataBean> {

    private OnSelectListener onSelectListener;
    private ImageView selectedImg;

    public IrrigateFactorHisDataAdapter(Context context, List<IrrigateFactorHisDataBean> mList) {
        super(context, R.layout.item_irrigate_factor_historydata_table, mList);
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    @Override
    public void convert(BaseViewHolder holder, int position, IrrigateFactorHisDataBean irrigateFactorHisDataBean) {
        String date = irrigateFactorHisDataBean.getCreateTime();
        holder.setText(R.id.tv_date, date);
        // All three cells are reset to black first so a recycled row does not keep red alarm
        // coloring.
        holder.setTextColor(R.id.tv_factor_value, context.getResources().getColor(R.color.black));
        holder.setTextColor(R.id.tv_electric_value, context.getResources().getColor(R.color.black));
        holder.setTextColor(R.id.tv_status, context.getResources().getColor(R.color.black));
        holder.setText(R.id.tv_status, (irrigateFactorHisDataBean.getSignal() == 0 || irrigateFactorHisDataBean.getSignal() == 200) ? "离线" : "在线");
        if (irrigateFactorHisDataBean.getSignal() == 0 || irrigateFactorHisDataBean.getSignal() == 200) {
            holder.setText(R.id.tv_factor_value, "--");
            holder.setText(R.id.tv_electric_value, "--");
        } else {
            // Prefers the regular text, falls back to the raw value, and shows "--" when both are
            // null.
            String value = "--";
            if (irrigateFactorHisDataBean.getRegularText() != null)
                value = irrigateFactorHisDataBean.getRegularText();
            else if (irrigateFactorHisDataBean.getValue() != null)
                value = irrigateFactorHisDataBean.getValue();
            holder.setText(R.id.tv_factor_value, value);
            holder.setText(R.id.tv_electric_value, String.valueOf(irrigateFactorHisDataBean.getElectricQuantity()));
        }

        // 报警位：bit0 数值，bit1 电量，bit2 信号
        for (int i = 0; i < 3; i++) {
            // getAlarming() is unboxed, so it must not be null. Example: 3 sets bits 0 and 1, so
            // the value and electric cells turn red and the status cell stays black.
            int value = irrigateFactorHisDataBean.getAlarming().intValue() & (1 << i);
            if (value == 1) {
                holder.setTextColor(R.id.tv_factor_value, context.getResources().getColor(R.color.statusred));
            } else if (value == 2) {
                holder.setTextColor(R.id.tv_electric_value, context.getResources().getColor(R.color.statusred));
            } else if (value == 4) {
                holder.setTextColor(R.id.tv_status, context.getResources().getColor(R.color.statusred));

            }
        }


        selectedImg = (ImageView) holder.getView(R.id.img_selected);
        selectedImg.setSelected(irrigateFactorHisDataBean.isSelect());
        selectedImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, taps change nothing.
                if (onSelectListener != null) {
                    // The new state is the inverse of the bean's flag, and that result is written
                    // back to the bean.
                    selectedImg.setSelected(!irrigateFactorHisDataBean.isSelect());
                    irrigateFactorHisDataBean.setSelected(selectedImg.isSelected());
                    onSelectListener.select(position, irrigateFactorHisDataBean);
                    // Rebinding every row redraws each checkbox from its own bean's isSelect().
                    notifyDataSetChanged();
                }
            }
        });

    }

    public interface OnSelectListener {
        void select(int position, IrrigateFactorHisDataBean bean);
    }

}
