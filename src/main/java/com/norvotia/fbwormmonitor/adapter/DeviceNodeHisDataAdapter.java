/*
 * Binds one node's historical readings to table rows with a temperature column, a humidity column,
 * a time and an optional selection mark. The constructor picks which value columns are shown from
 * the node type, and the setters can change that later and refresh every row. convert applies the
 * two flags to each row. Tapping a row's mark flips the bean's selection, reports it to the
 * listener and redraws the list.
 */
package com.norvotia.fbwormmonitor.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.norvotia.fbwormmonitor.R;
import com.norvotia.fbwormmonitor.base.BaseRcvAdapter;
import com.norvotia.fbwormmonitor.base.BaseViewHolder;
import com.norvotia.fbwormmonitor.bean.DeviceNodeHisData;

import java.util.List;

public class DeviceNodeHisDataAdapter extends BaseRcvAdapter<DeviceNodeHisData> {

    private OnSelectListener onSelectListener;
    private ImageView selectedImg;
    private int nodeType;
    /**
     * showFlag1 controls tv_temp_value and showFlag2 controls tv_humidity_value. They are public,
     * so writing them directly skips the refresh that the setters do.
     */
    public boolean showFlag1, showFlag2;

    /**
     * true 显示左侧选中
     */
    private boolean isPrintShow;

    public DeviceNodeHisDataAdapter(Context context, List<DeviceNodeHisData> mDatas, int nodeType, boolean isPrintShow) {
        super(context, R.layout.item_device_node_historydata_table, mDatas);
        this.nodeType = nodeType;
        this.isPrintShow = isPrintShow;
        showFlag1 = true;
        showFlag2 = true;
        // Types 2 and 4 through 8 show only the temperature column and type 3 only the humidity
        // column; any other type, for example 1, keeps both.
        if (nodeType == 2 || nodeType == 4 || nodeType == 5 || nodeType == 6 || nodeType == 7 || nodeType == 8) {
            showFlag1 = true;
            showFlag2 = false;

        } else if (nodeType == 3) {
            showFlag1 = false;
            showFlag2 = true;
        }
    }


    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    @Override
    public void convert(BaseViewHolder holder, final int position, final DeviceNodeHisData deviceNodeHisData) {

        holder.setVisible(R.id.img_selected, isPrintShow);

        holder.setText(R.id.tv_temp_value, deviceNodeHisData.getTemString());
        holder.setText(R.id.tv_humidity_value, deviceNodeHisData.getHumString());

        holder.setVisible(R.id.tv_temp_value, showFlag1);
        holder.setVisible(R.id.tv_humidity_value, showFlag2);

        holder.setText(R.id.tv_date, deviceNodeHisData.getRecordTime());
        selectedImg = holder.getView(R.id.img_selected);
        selectedImg.setSelected(deviceNodeHisData.isSelect());
        selectedImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing toggles while no listener is set. The new state is the bean's old flag
                // inverted, and notifyDataSetChanged rebinds all rows so every mark again reflects
                // its own bean.
                if (onSelectListener != null) {
                    selectedImg.setSelected(!deviceNodeHisData.isSelect());
                    deviceNodeHisData.setSelected(selectedImg.isSelected());
                    onSelectListener.select(position, deviceNodeHisData);
                    notifyDataSetChanged();
                }
            }
        });
    }

    public void setShowFlag1(boolean showFlag1) {
        this.showFlag1 = showFlag1;
        notifyDataSetChanged();
    }

    public void setShowFlag2(boolean showFlag2) {
        this.showFlag2 = showFlag2;
        notifyDataSetChanged();
    }

    public boolean isShowFlag1() {
        return showFlag1;
    }

    public boolean isShowFlag2() {
        return showFlag2;
    }

    public interface OnSelectListener {
        void select(int position, DeviceNodeHisData deviceNodeHisData);
    }
}
