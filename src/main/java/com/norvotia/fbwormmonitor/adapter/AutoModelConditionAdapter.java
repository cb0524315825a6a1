/*
 * Binds irrigation control rules to list rows. Each row shows the device, the factor, a
 * trigger-condition text looked up from the numeric rule code, and parameters A and B. Which A/B
 * views appear depends on both the rule code and the adapter-wide isShowAB flag. Edit and
 * selection taps go to listeners set by the host. A selection tap also flips the bean's select
 * flag and rebinds every row.
 */
package com.norvotia.fbwormmonitor.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.norvotia.fbwormmonitor.R;
import com.norvotia.fbwormmonitor.base.BaseRcvAdapter;
import com.norvotia.fbwormmonitor.base.BaseViewHolder;
import com.norvotia.fbwormmonitor.bean.AutoModelConditionBean;

import java.util.ArrayList;
import java.util.List;

public class AutoModelConditionAdapter extends BaseRcvAdapter<AutoModelConditionBean.ListIrrigationControlRuleDTO> {

    private OnSelectListener onSelectListener;
    private ImageView selectedImg;
    /**
     * Indexed by rule code minus one, so the add order in the constructor fixes the mapping;
     * inserting or reordering entries shifts every later code.
     */
    List<String> triggerConditions =  new ArrayList<>();
    /**
     * Adapter-wide switch: when false, every A/B-related view in every row is hidden whatever the
     * rule code.
     */
    private boolean isShowAB = true;

    public AutoModelConditionAdapter(Context context, List<AutoModelConditionBean.ListIrrigationControlRuleDTO> mDatas) {
        super(context, R.layout.item_layout_irrigate_auto_model, mDatas);
        triggerConditions.add("开");
        triggerConditions.add("关");
        triggerConditions.add("大于A");
        triggerConditions.add("小于A");
        triggerConditions.add("等于A");
        triggerConditions.add("大于A并小于B");
        triggerConditions.add("小于A或大于B");
        triggerConditions.add("忽略");
    }

    public interface OnSelectListener {
        void select(int position, AutoModelConditionBean.ListIrrigationControlRuleDTO autoModelConditionBean);
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    private OnEditListener onEditListener;

    public void setOnEditListener(OnEditListener onEditListener) {
        this.onEditListener = onEditListener;
    }

    public interface OnEditListener {
        void edit(int position,AutoModelConditionBean.ListIrrigationControlRuleDTO autoModelConditionBean);
    }

    @Override
    public void convert(BaseViewHolder holder, int position, AutoModelConditionBean.ListIrrigationControlRuleDTO listIrrigationControlRuleDTO) {
        holder.setVisible(R.id.view_0,isShowAB);
        holder.setVisible(R.id.layout_1,isShowAB);
        // Shown only for rule codes 3 to 7, the comparison rules, so rule 1 (on) hides it. getRule
        // is parsed here and in the lines below, so a non-numeric rule throws
        // NumberFormatException during binding.
        holder.setVisible(R.id.view_1,isShowAB?((Integer.parseInt(listIrrigationControlRuleDTO.getRule()) == 3 || Integer.parseInt(listIrrigationControlRuleDTO.getRule()) == 4
                || Integer.parseInt(listIrrigationControlRuleDTO.getRule()) == 5 || Integer.parseInt(listIrrigationControlRuleDTO.getRule()) == 6
                || Integer.parseInt(listIrrigationControlRuleDTO.getRule()) == 7)?true:false):false);
        // Codes 6 and 7 are the only ones that compare against both A and B, so only they reveal
        // these second-bound views.
        holder.setVisible(R.id.view_2,isShowAB?((Integer.parseInt(listIrrigationControlRuleDTO.getRule()) == 6
                || Integer.parseInt(listIrrigationControlRuleDTO.getRule()) == 7)?true:false):false);
        holder.setVisible(R.id.layout_2,isShowAB?((Integer.parseInt(listIrrigationControlRuleDTO.getRule()) == 3|| Integer.parseInt(listIrrigationControlRuleDTO.getRule()) == 4
                || Integer.parseInt(listIrrigationControlRuleDTO.getRule()) == 5 || Integer.parseInt(listIrrigationControlRuleDTO.getRule()) == 6
                || Integer.parseInt(listIrrigationControlRuleDTO.getRule()) == 7)?true:false):false);
        holder.setVisible(R.id.layout_3,isShowAB?((Integer.parseInt(listIrrigationControlRuleDTO.getRule()) == 6
                || Integer.parseInt(listIrrigationControlRuleDTO.getRule()) == 7)?true:false):false);
        holder.setText(R.id.tv_device_name,listIrrigationControlRuleDTO.getDeviceName());
        holder.setText(R.id.tv_factor_name,listIrrigationControlRuleDTO.getFactorName());
        // For example, rule 3 gives index 2, "大于A", and rule 8 gives the last entry, "忽略".
        holder.setText(R.id.tv_trigger_condition_value,getAutoModelTriggerConditionValue(Integer.parseInt(listIrrigationControlRuleDTO.getRule())));
        holder.setText(R.id.tv_a_value,String.valueOf(listIrrigationControlRuleDTO.getParameterA()));
        holder.setText(R.id.tv_b_value,String.valueOf(listIrrigationControlRuleDTO.getParameterB()));
        holder.getView(R.id.tv_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no edit listener set, the tap is ignored.
                if (onEditListener != null) {
                    onEditListener.edit(position,listIrrigationControlRuleDTO);
                }
            }
        });
        selectedImg = (ImageView) holder.getView(R.id.img_selected);
        selectedImg.setSelected(listIrrigationControlRuleDTO.isSelect());
        selectedImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener the tap does nothing, not even toggling the flag.
                if (onSelectListener!=null){
                    // The new state is the inverse of the bean's stored flag and is written back,
                    // so the bean holds the selection. notifyDataSetChanged then rebinds all rows
                    // from their beans.
                    selectedImg.setSelected(!listIrrigationControlRuleDTO.isSelect());
                    listIrrigationControlRuleDTO.setSelected(selectedImg.isSelected());
                    onSelectListener.select(position,listIrrigationControlRuleDTO);
                    notifyDataSetChanged();
                }
            }
        });
    }

    //rule 1打开;2关闭;3>A;4<A;5=A;6>A<B;7<A>B;
    private String getAutoModelTriggerConditionValue(int status) {
        // A code below 1 or above 8 falls outside the list and throws IndexOutOfBoundsException.
        return triggerConditions.get(status-1);
    }

    /**
     * Rebinds every row so the new flag takes effect at once.
     */
    public void setShowAB(boolean showAB) {
        isShowAB = showAB;
        notifyDataSetChanged();
    }
}
