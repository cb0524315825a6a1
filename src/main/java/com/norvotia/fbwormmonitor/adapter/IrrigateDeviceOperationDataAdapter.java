/*
 * Binds irrigation operation history records to table rows showing the operation as text, its
 * source and its creation time, each with a selection mark. Tapping the mark flips the record's
 * select flag, passes the record and its position to the listener, and redraws every row.
 */
package com.norvotia.fbwormmonitor.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.norvotia.fbwormmonitor.R;
import com.norvotia.fbwormmonitor.base.BaseRcvAdapter;
import com.norvotia.fbwormmonitor.base.BaseViewHolder;
import com.norvotia.fbwormmonitor.bean.IrrigationOperationHisDataBean;

import java.util.List;

public class IrrigateDeviceOperationDataAdapter extends BaseRcvAdapter<IrrigationOperationHisDataBean> {

    private OnSelectListener onSelectListener;
    private ImageView selectedImg;

    public IrrigateDeviceOperationDataAdapter(Context context, List<IrrigationOperationHisDataBean> mDatas) {
        super(context, R.layout.item_device_worm_operatingdata_table, mDatas);
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    @Override
    public void convert(BaseViewHolder holder, final int position, final IrrigationOperationHisDataBean irrigationOperationHisDataBean) {
        // The operation content code maps to text: "-1" gives "无操作", "1" gives "开", and any other
        // value, including null, gives "关". This text goes into tv_operation_user, while the
        // source goes into tv_operation_content_value.
        holder.setText(R.id.tv_operation_user, "-1".equals(irrigationOperationHisDataBean.getOperationContent())? "无操作":  "1".equals(irrigationOperationHisDataBean.getOperationContent()) ? "开" : "关");
        holder.setText(R.id.tv_operation_content_value, irrigationOperationHisDataBean.getOperationSource());
        holder.setText(R.id.tv_date, irrigationOperationHisDataBean.getCreateTime());

        selectedImg = holder.getView(R.id.img_selected);
        selectedImg.setSelected(irrigationOperationHisDataBean.isSelect());
        selectedImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set the tap is ignored. Otherwise the refresh makes each mark
                // match its record's new flag.
                if (onSelectListener != null) {
                    selectedImg.setSelected(!irrigationOperationHisDataBean.isSelect());
                    irrigationOperationHisDataBean.setSelected(selectedImg.isSelected());
                    onSelectListener.select(position, irrigationOperationHisDataBean);
                    notifyDataSetChanged();
                }
            }
        });
    }

    public interface OnSelectListener {
        void select(int position, IrrigationOperationHisDataBean irrigationOperationHisDataBean);
    }
}
