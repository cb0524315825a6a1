/*
 * Binds controller factor items to list rows showing mode text, name and an open/closed label, and
 * lets the user tick rows for a batch action. A tick flips the item's select flag, reports the
 * item to the host's listener, and rebinds all rows from their beans.
 */
package com.norvotia.fbwormmonitor.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.norvotia.fbwormmonitor.R;
import com.norvotia.fbwormmonitor.base.BaseRcvAdapter;
import com.norvotia.fbwormmonitor.base.BaseViewHolder;
import com.norvotia.fbwormmonitor.bean.FactorItemBean;

import java.util.List;

public class BatchOperationAdapter extends BaseRcvAdapter<FactorItemBean> {

    private ImageView selectedImg;

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    public interface OnSelectListener {
        void select(int position, FactorItemBean factorItemBean);
    }

    private OnSelectListener onSelectListener;

    public BatchOperationAdapter(Context context, List<FactorItemBean> mDatas) {
        super(context, R.layout.item_layout_controller_status, mDatas);
    }

    @Override
    public void convert(BaseViewHolder holder, int position, FactorItemBean factorItemBean) {
        holder.setText(R.id.tv_mode_status,factorItemBean.getFactorModeText());
        holder.setText(R.id.tv_name,factorItemBean.getFactorName());
        // Only the exact string "1" reads as open; null or any other value shows closed.
        holder.setText(R.id.tv_open_status,"1".equals(factorItemBean.getValveStatus())?"已开启":"已关闭");
        selectedImg = (ImageView) holder.getView(R.id.img_selected);
        selectedImg.setSelected(factorItemBean.isSelect());
        selectedImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, taps change nothing.
                if (onSelectListener!=null){
                    // Inverts the item's stored flag and writes it back, so the bean keeps the
                    // selection. The full rebind then redraws every row's image from its bean.
                    selectedImg.setSelected(!factorItemBean.isSelect());
                    factorItemBean.setSelected(selectedImg.isSelected());
                    onSelectListener.select(position,factorItemBean);
                    notifyDataSetChanged();
                }
            }
        });
    }
}
