/*
 * Binds irrigation factor records into list rows. Each bind first resets every widget to a gray,
 * disabled, hidden default, because holders are recycled. It then fills the row by factor type:
 * type 1 shows one reading, and type 2 shows a valve's mode, state and a toggle button. Online
 * status and the alarm bits then override those colors. Taps open the factor config screen or the
 * work-mode screen, or pass the valve toggle to the registered OnWorkingListener, which must
 * change the valve itself.
 */
package com.norvotia.fbwormmonitor.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.norvotia.fbwormmonitor.R;
import com.norvotia.fbwormmonitor.activity.ControllerWorkModelActivity;
import com.norvotia.fbwormmonitor.activity.FactorItemConfigInfoActivity;
import com.norvotia.fbwormmonitor.base.BaseRcvAdapter;
import com.norvotia.fbwormmonitor.base.BaseViewHolder;
import com.norvotia.fbwormmonitor.bean.IrrigationFactorBean;
import com.norvotia.fbwormmonitor.view.BatteryView;

import java.util.List;

public class IrrigateFactorAdapter extends BaseRcvAdapter<IrrigationFactorBean> {

    /**
     * Reassigned on every bind to the row being bound, so it is only meaningful inside the current
     * convert call.
     */
    private BatteryView batteryView;
    private OnWorkingListener onWorkingListener;


    public IrrigateFactorAdapter(Context context, List<IrrigationFactorBean> mList) {
        super(context, R.layout.item_layout_device_irrigate, mList);
    }

    public void setOnWorkingListener(OnWorkingListener onWorkingListener) {
        this.onWorkingListener = onWorkingListener;
    }

    @Override
    public void convert(BaseViewHolder holder, int position, IrrigationFactorBean irrigationFactorBean) {
        // Reset everything first: without this, a row recycled from an online or alarming item
        // would keep its green or red styling and visible values.
        holder.setVisible(R.id.tv_value1, false);
        holder.setVisible(R.id.tv_value2, false);
        holder.setVisible(R.id.power_value, false);
        holder.setTextColorRes(R.id.tv_value1, R.color.gray);
        holder.setTextColorRes(R.id.tv_value2, R.color.gray);
        holder.setTextColorRes(R.id.power_value, R.color.gray);
        holder.setText(R.id.tv_device_factor_name, irrigationFactorBean.getFactorName());
        holder.setImageTintListColor(R.id.img_device_factor_signal, R.color.gray);
        holder.setBackgroundRes(R.id.img_device_factor_type, R.drawable.voal_gradientramp_gray);
        // Only type 2 factors get the action area and the on/off button.
        holder.setVisible(R.id.layout_action, irrigationFactorBean.getFactorType().intValue() == 2);
        holder.setVisible(R.id.tv_set_on, irrigationFactorBean.getFactorType().intValue() == 2);
        // Both buttons start disabled and are re-enabled further down only when the item bean
        // exists and its status is not 0, so their click handlers only run with a non-null item
        // bean.
        holder.getView(R.id.tv_set_mode).setEnabled(false);
        holder.setBackgroundTintListColor(R.id.tv_set_mode, R.color.gray_8f);
        holder.getView(R.id.tv_set_on).setEnabled(false);
        holder.setBackgroundTintListColor(R.id.tv_set_on, R.color.gray_8f);
        batteryView = (BatteryView) holder.getView(R.id.horizontalBattery);
        batteryView.setColor(R.color.gray);
        holder.setText(R.id.power_value, "--");
        // Type 1 gets the weather icon; every other type, including unexpected values, gets the
        // irrigation icon.
        holder.setImageView(R.id.img_device_factor_type, irrigationFactorBean.getFactorType().intValue() == 1 ? R.mipmap.icon_type_weather : R.mipmap.icon_type_irrigate);

        if (irrigationFactorBean.getFactorType().intValue() == 1 && irrigationFactorBean.getFactorItemBean() != null) {
            holder.setVisible(R.id.tv_value1, true);
            holder.setText(R.id.tv_value1, irrigationFactorBean.getFactorItemBean().getFactorValue());
        } else if (irrigationFactorBean.getFactorType().intValue() == 2 && irrigationFactorBean.getFactorItemBean() != null) {
            holder.setVisible(R.id.tv_value1, true);
            holder.setVisible(R.id.tv_value2, true);
            holder.setText(R.id.tv_value1, "当前模式：" + irrigationFactorBean.getFactorItemBean().getFactorModeText());
            // Valve status "0" reads as closed and any other value as open.
            holder.setText(R.id.tv_value2, "当前状态：" + ("0".equals(irrigationFactorBean.getFactorItemBean().getValveStatus()) ? "关闭" : "开启"));
            // The button offers the opposite action: status "1" labels it "close", and anything
            // else labels it "open".
            holder.setText(R.id.tv_set_on, "1".equals(irrigationFactorBean.getFactorItemBean().getValveStatus()) ? "关闭" : "开启");
        }

        if (irrigationFactorBean.getFactorItemBean() != null) {
            // The electric quantity must be a decimal integer string; Integer.parseInt throws on
            // anything else, including null.
            batteryView.setPower(Integer.parseInt(irrigationFactorBean.getFactorItemBean().getElectricQuantity()));
            holder.setVisible(R.id.power_value, true);
            holder.setText(R.id.power_value, irrigationFactorBean.getFactorItemBean().getElectricQuantity() + "%");
            // 离线
            if (irrigationFactorBean.getFactorItemBean().getStatus() == 0) {
                holder.setImageTintListColor(R.id.img_device_factor_signal, R.color.gray);
                holder.setBackgroundRes(R.id.img_device_factor_type, R.drawable.voal_gradientramp_gray);
                holder.setTextColorRes(R.id.tv_value2, R.color.gray);
                holder.setTextColorRes(R.id.tv_value1, R.color.gray);
                // The bean was already checked non-null above, so only the factor type decides
                // which placeholder text is shown.
                if (irrigationFactorBean.getFactorType().intValue() == 1 && irrigationFactorBean.getFactorItemBean() != null) {
                    holder.setText(R.id.tv_value1, "--");
                    holder.setText(R.id.tv_value2, "--");
                } else if (irrigationFactorBean.getFactorType().intValue() == 2 && irrigationFactorBean.getFactorItemBean() != null) {
                    holder.setText(R.id.tv_value1, "当前模式：" + "--");
                    holder.setText(R.id.tv_value2, "当前状态：" + "--");
                }
                holder.setText(R.id.power_value, "--");
                holder.setTextColorRes(R.id.power_value, R.color.gray);
                batteryView.setColor(R.color.gray);
                // 在线
            } else if (irrigationFactorBean.getFactorItemBean().getStatus() == 1) {
                holder.setImageTintListColor(R.id.img_device_factor_signal, R.color.colorAccent);
                holder.setBackgroundRes(R.id.img_device_factor_type, R.drawable.voal_gradientramp_green);
                holder.setTextColorRes(R.id.tv_value2, R.color.gray);
                // An alarming value of exactly "1" reddens the value here; the bit loop below can
                // add more red.
                holder.setTextColorRes(R.id.tv_value1, "1".equals(irrigationFactorBean.getFactorItemBean().getAlarming()) ? R.color.red : R.color.gray);
                holder.setTextColorRes(R.id.power_value, R.color.colorAccent);
                batteryView.setColor(R.color.lime);
            }
            // Any status other than 0 enables the buttons, even a status that matched neither
            // color branch above.
            holder.getView(R.id.tv_set_mode).setEnabled(irrigationFactorBean.getFactorItemBean().getStatus() != 0);
            holder.setBackgroundTintListColor(R.id.tv_set_mode, irrigationFactorBean.getFactorItemBean().getStatus() != 0 ? R.color.colorAccent : R.color.gray_8f);
            holder.getView(R.id.tv_set_on).setEnabled(irrigationFactorBean.getFactorItemBean().getStatus() != 0);
            holder.setBackgroundTintListColor(R.id.tv_set_on, irrigationFactorBean.getFactorItemBean().getStatus() != 0 ? R.color.colorAccent : R.color.gray_8f);
            // 报警位：bit0 数值，bit1 电量，bit2 信号
            for (int i = 0; i < 3; i++) {
                // Runs after the status branches, so alarm colors win. Alarming must parse as an
                // integer. Example: "6" gives 0 for bit 0, then 2 (light-red battery, red
                // percentage), then 4 (gray signal icon).
                int value = Integer.parseInt(irrigationFactorBean.getFactorItemBean().getAlarming()) & (1 << i);
                if (value == 1) {
                    holder.setTextColorRes(R.id.tv_value1, R.color.red);
                    holder.setTextColorRes(R.id.tv_value2, R.color.red);
                } else if (value == 2) {
                    batteryView.setColor(R.color.lightred);
                    holder.setTextColorRes(R.id.power_value, R.color.red);
                } else if (value == 4) {
                    holder.setImageTintListColor(R.id.img_device_factor_signal, R.color.gray);
                }
            }

            // The literal "非法" (invalid) as a factor value is also shown in red.
            if ("非法".equals(irrigationFactorBean.getFactorItemBean().getFactorValue())) {
                holder.setTextColorRes(R.id.tv_value1, R.color.red);
            }

        }

        holder.getView(R.id.img_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Casts context to Activity, so the adapter must be built with an Activity context
                // or this throws ClassCastException.
                FactorItemConfigInfoActivity.goActivity((Activity) context, irrigationFactorBean);
            }
        });

        holder.getView(R.id.tv_set_mode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Factor mode must parse as an integer.
                ControllerWorkModelActivity.goActivity((Activity) context, irrigationFactorBean.getDeviceAddr(),
                        irrigationFactorBean.getFactorId(), irrigationFactorBean.getFactorName(), Integer.parseInt(irrigationFactorBean.getFactorItemBean().getFactorMode()));
            }
        });

        holder.getView(R.id.tv_set_on).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position is the one captured at bind time; without a listener the tap does
                // nothing.
                if (onWorkingListener != null)
                    onWorkingListener.onWorking(position, irrigationFactorBean);
            }
        });
    }

    /**
     * Callback for the valve on/off button; the adapter changes no state itself.
     */
    public interface OnWorkingListener {
        void onWorking(int position, IrrigationFactorBean bean);
    }

}
