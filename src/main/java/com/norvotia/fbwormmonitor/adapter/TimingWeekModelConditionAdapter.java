/*
 * Shows one weekly timing condition per row: weekday, hour, minute, action and duration, with an
 * edit button and a selection image. The weekday number and action code are turned into labels
 * through two fixed lists filled in the constructor. Taps on the edit button and on the image are
 * passed to the registered listeners with the row's position and bean, and an image tap also flips
 * the bean's selected flag before the whole list is redrawn.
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

public class TimingWeekModelConditionAdapter extends BaseRcvAdapter<TimingModelConditionBean> {
    private ImageView selectedImg;
    /**
     * Weekday labels from the first to the seventh, indexed by day number minus one.
     */
    List<String> weeks = new ArrayList<>();
    /**
     * Action labels indexed by action code plus one, covering codes -1, 0 and 1.
     */
    List<String> actions = new ArrayList<>();

    public TimingWeekModelConditionAdapter(Context context, List<TimingModelConditionBean> dates) {
        super(context, R.layout.item_layout_irrigate_timingweek_model, dates);
        weeks.add("周一");
        weeks.add("周二");
        weeks.add("周三");
        weeks.add("周四");
        weeks.add("周五");
        weeks.add("周六");
        weeks.add("周日");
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
        // The week-mode fields are used here, not the data-mode fields shown in the point adapter.
        holder.setText(R.id.tv_week_value, getTimingModelWeekValue(timingModelConditionBean.getWeekModeDay()));
        // Hour is printed as a plain number, with no "--" case for -1.
        holder.setText(R.id.tv_hour_value, timingModelConditionBean.getHour() + "");
        holder.setText(R.id.tv_minute_value, timingModelConditionBean.getMinute() + "");
        holder.setText(R.id.tv_action_value, getTimingModelActionValue(timingModelConditionBean.getWeekModeAction()));
        holder.setText(R.id.tv_keep_value, timingModelConditionBean.getWeekModeDuration() + "");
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
        // Taps do nothing until an OnSelectListener is set. The bean's flag is flipped and
        // reported, then every row is rebound from its bean.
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
     * Day 1 gives the first label and day 7 the last. A day of 0, or one above 7, throws
     * IndexOutOfBoundsException.
     */
    private String getTimingModelWeekValue(int day) {
        return weeks.get(day - 1);
    }

    /**
     * For example, code 1 reads index 2. Codes outside -1 to 1 throw IndexOutOfBoundsException.
     */
    private String getTimingModelActionValue(int action) {
        return actions.get(action + 1);
    }
}
