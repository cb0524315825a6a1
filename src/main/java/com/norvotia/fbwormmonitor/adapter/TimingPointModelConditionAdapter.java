/*
 * Shows one timing condition per row: month, day, hour, minute, action and duration. Each row has
 * an edit button and a selection image, and taps on them are passed to the registered listeners
 * with the row's position and bean. A tap on the image also flips the bean's selected flag and
 * redraws the list. The action code is turned into a label through a three-entry list.
 */
package com.norvotia.fbwormmonitor.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.norvotia.fbwormmonitor.R;
import com.norvotia.fbwormmonitor.base.BaseRcvAdapter;
import com.norvotia.fbwormmonitor.base.BaseViewHolder;
import com.norvotia.fbwormmonitor.bean.TimingModelConditionBean;

import java.util.ArrayList;
import java.util.List;

public class TimingPointModelConditionAdapter extends BaseRcvAdapter<TimingModelConditionBean> {
    private ImageView selectedImg;
    /**
     * Action labels indexed by action code plus one, so code -1 maps to the first label, 0 to the
     * second and 1 to the third.
     */
    List<String> actions = new ArrayList<>();

    public TimingPointModelConditionAdapter(Context context, List<TimingModelConditionBean> dates) {
        super(context, R.layout.item_layout_irrigate_timingpoint_model, dates);
        actions.add("无");
        actions.add("关闭");
        actions.add("开启");
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    public void setOnEditListener(OnEditListener onEditListener) {
        this.onEditListener = onEditListener;
    }

    @Override
    public void convert(BaseViewHolder holder, final int position, final TimingModelConditionBean timingModelConditionBean) {
        // Month, day and hour show "--" when they equal -1; minute has no such case and is shown
        // as its number.
        holder.setText(R.id.tv_month_value, timingModelConditionBean.getMonth() == -1 ? "--" : timingModelConditionBean.getMonth() + "");
        holder.setText(R.id.tv_day_value, timingModelConditionBean.getDay() == -1 ? "--" : timingModelConditionBean.getDay() + "");
        holder.setText(R.id.tv_hour_value, timingModelConditionBean.getHour() == -1 ? "--" : timingModelConditionBean.getHour() + "");
        holder.setText(R.id.tv_minute_value, timingModelConditionBean.getMinute() + "");
        holder.setText(R.id.tv_action_value, getTimingModelActionValue(timingModelConditionBean.getDataModeAction()));
        holder.setText(R.id.tv_keep_value, timingModelConditionBean.getDataModeDuration() + "");
        // A new listener is set on each bind, so the edit callback gets the row's current position
        // and bean.
        holder.getView(R.id.tv_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onEditListener != null) {
                    onEditListener.edit(position, timingModelConditionBean);
                }
            }
        });


        selectedImg = holder.getView(R.id.img_selected);
        selectedImg.setSelected(timingModelConditionBean.isSelect());
        // Taps do nothing until an OnSelectListener is set. The bean is updated before the
        // callback, and notifyDataSetChanged then rebinds every row from its bean.
        selectedImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSelectListener != null) {
                    selectedImg.setSelected(!timingModelConditionBean.isSelect());
                    timingModelConditionBean.setSelected(selectedImg.isSelected());
                    onSelectListener.select(position, timingModelConditionBean);
                    notifyDataSetChanged();
                }
            }
        });

    }


    private OnSelectListener onSelectListener;

    public interface OnSelectListener {
        void select(int position, TimingModelConditionBean timingModelConditionBean);
    }

    private OnEditListener onEditListener;

    public interface OnEditListener {
        void edit(int position, TimingModelConditionBean timingModelConditionBean);
    }

    /**
     * Valid only for codes -1, 0 and 1; any other code falls outside the three-entry list and get
     * throws IndexOutOfBoundsException.
     */
    private String getTimingModelActionValue(int action) {
        return actions.get(action + 1);
    }

}
