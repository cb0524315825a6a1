/*
 * Lists groups by name with a checkbox image that appears only while print mode is on.
 * setPrintShow switches that mode and redraws all rows. Tapping a checkbox flips the group's
 * select flag, reports the group and its position to the listener, and redraws the list.
 */
package com.norvotia.fbwormmonitor.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.norvotia.fbwormmonitor.R;
import com.norvotia.fbwormmonitor.base.BaseRcvAdapter;
import com.norvotia.fbwormmonitor.base.BaseViewHolder;
import com.norvotia.fbwormmonitor.bean.GroupBean;

import java.util.List;

public class GroupPopListAdapter extends BaseRcvAdapter<GroupBean> {

    private OnSelectListener onSelectListener;
    private ImageView selectedImg;

    private boolean isPrintShow;

    public GroupPopListAdapter(Context context, List<GroupBean> mDatas) {
        super(context, R.layout.item_pop_group, mDatas);
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    public void setPrintShow(boolean printShow) {
        isPrintShow = printShow;
        notifyDataSetChanged();
    }

    public boolean isPrintShow() {
        return isPrintShow;
    }

    @Override
    public void convert(BaseViewHolder holder, final int position, final GroupBean groupBean) {
        holder.setText(R.id.tv_group_title, groupBean.getGroupName());
        selectedImg = holder.getView(R.id.img_checkbox);
        selectedImg.setSelected(groupBean.isSelect());
        selectedImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener the tap changes nothing. Otherwise the bean's flag becomes
                // the inverse of its old value, and the full refresh makes every checkbox show its
                // bean's flag.
                if (onSelectListener != null) {
                    selectedImg.setSelected(!groupBean.isSelect());
                    groupBean.setSelected(selectedImg.isSelected());
                    onSelectListener.select(position, groupBean);
                    notifyDataSetChanged();
                }
            }
        });

        // Visibility is applied on every bind, so the checkbox is hidden even for selected groups
        // while print mode is off.
        holder.setVisible(R.id.img_checkbox, isPrintShow);
    }

    public interface OnSelectListener {
        void select(int position, GroupBean group);
    }
}
