/*
 * Binds each TermBean to a device-node row, choosing the background, status badge and visible
 * readings from the enable flag, the online flag and the node type. convert decides in order: a
 * disabled item gets the gray not-enabled look, and an offline item gets the gray status. An
 * online item shows temperature and/or humidity from its nodedata list, and any alarming value
 * turns that value red and the badge to alarm. The row's menu icon opens
 * DeviceNodeItemConfigInfoActivity for the item's id and device address.
 */
package com.norvotia.fbwormmonitor.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.norvotia.fbwormmonitor.R;
import com.norvotia.fbwormmonitor.activity.DeviceNodeItemConfigInfoActivity;
import com.norvotia.fbwormmonitor.base.BaseRcvAdapter;
import com.norvotia.fbwormmonitor.base.BaseViewHolder;
import com.norvotia.fbwormmonitor.bean.TermBean;

import java.util.List;

public class DeviceNodeAdapter extends BaseRcvAdapter<TermBean> {

    public DeviceNodeAdapter(Context context, List<TermBean> mDatas) {
        super(context, R.layout.item_layout_device_node, mDatas);
    }

    @Override
    public void convert(BaseViewHolder holder, int position, final TermBean termBean) {

        /**
         * 1 有温度
         * 2 有湿度
         * 3.有温湿度
         */
        holder.setText(R.id.tv_device_node_name, termBean.getTermName());
        // Enabled items get the ripple background. The itemView enabled flag is set from the bean
        // in both branches, so a row that earlier showed a disabled item becomes enabled again.
        if (termBean.isEnable()){
            holder.itemView.setEnabled(termBean.isEnable());
            holder.itemView.setBackground(context.getDrawable(R.drawable.ripple_node_corner_12));
            // Online items start with the green online badge. The alarm checks below overwrite it,
            // so a single alarming value is enough to show the alarm badge.
            if (termBean.isOnline()) {
                holder.setText(R.id.tv_status, context.getString(R.string.online));
                holder.setImageView(R.id.img_device_node_status, R.mipmap.icon_status_online);
                holder.setBackgroundRes(R.id.tv_status, R.drawable.status_corner_green);
                // Both value colors are reset to black before the alarm checks, or a red color
                // left from an earlier binding of this row would stay on a non-alarming value.
                holder.setTextColor(R.id.tv_temp_value,context.getResources().getColor(R.color.black));
                holder.setTextColor(R.id.tv_hum_value,context.getResources().getColor(R.color.black));
                // When nodedata is null, or the node type and list size match none of the cases
                // below, both value views stay hidden.
                holder.setVisible(R.id.tv_temp_value, false);
                holder.setVisible(R.id.tv_hum_value, false);
                if (termBean.getNodedata() != null){
                    // Type 3 needs exactly two entries: index 0 is shown as temperature and index
                    // 1 as humidity, and with one or three entries neither value is shown.
                    // Example: [temperature normal, humidity alarm] gives black temperature, red
                    // humidity and the alarm badge.
                    if (termBean.getNodeType() == 3  && termBean.getNodedata().size() == 2) {
                        holder.setVisible(R.id.tv_temp_value, true);
                        holder.setVisible(R.id.tv_hum_value, true);
                        holder.setText(R.id.tv_temp_value,termBean.getNodedata().get(0).getValue());
                        holder.setText(R.id.tv_hum_value,termBean.getNodedata().get(1).getValue());
                        if (termBean.getNodedata().get(0).isAlarm()){
                            holder.setTextColor(R.id.tv_temp_value,context.getResources().getColor(R.color.statusred));
                            holder.setText(R.id.tv_status, context.getString(R.string.alarm));
                            holder.setImageView(R.id.img_device_node_status, R.mipmap.icon_status_alarming);
                            holder.setBackgroundRes(R.id.tv_status, R.drawable.status_corner_red);
                        }
                        if (termBean.getNodedata().get(1).isAlarm()){
                            holder.setTextColor(R.id.tv_hum_value,context.getResources().getColor(R.color.statusred));
                            holder.setText(R.id.tv_status, context.getString(R.string.alarm));
                            holder.setImageView(R.id.img_device_node_status, R.mipmap.icon_status_alarming);
                            holder.setBackgroundRes(R.id.tv_status, R.drawable.status_corner_red);
                        }
                    } else if (termBean.getNodeType()  == 1 && termBean.getNodedata().size() > 0) {
                        holder.setVisible(R.id.tv_temp_value, true);
                        holder.setVisible(R.id.tv_hum_value, false);
                        holder.setText(R.id.tv_temp_value,termBean.getNodedata().get(0).getValue());
                        if (termBean.getNodedata().get(0).isAlarm()){
                            holder.setTextColor(R.id.tv_temp_value,context.getResources().getColor(R.color.statusred));
                            holder.setText(R.id.tv_status, context.getString(R.string.alarm));
                            holder.setImageView(R.id.img_device_node_status, R.mipmap.icon_status_alarming);
                            holder.setBackgroundRes(R.id.tv_status, R.drawable.status_corner_red);
                        }
                        // A first value equal to this literal is colored red without changing the
                        // status badge, unlike an alarm.
                        if ("非法".equals(termBean.getNodedata().get(0).getValue())){
                            holder.setTextColor(R.id.tv_temp_value,context.getResources().getColor(R.color.statusred));
                        }
                    } else if (termBean.getNodeType()  == 2 && termBean.getNodedata().size() > 0) {
                        holder.setVisible(R.id.tv_temp_value, false);
                        holder.setVisible(R.id.tv_hum_value, true);
                        holder.setText(R.id.tv_hum_value,termBean.getNodedata().get(0).getValue());
                        if (termBean.getNodedata().get(0).isAlarm()){
                            holder.setTextColor(R.id.tv_hum_value,context.getResources().getColor(R.color.statusred));
                            holder.setText(R.id.tv_status, context.getString(R.string.alarm));
                            holder.setImageView(R.id.img_device_node_status, R.mipmap.icon_status_alarming);
                            holder.setBackgroundRes(R.id.tv_status, R.drawable.status_corner_red);
                        }
                    }
                }
            } else {
                // Offline items show the R.string.inline text with the gray badge and hide both
                // readings. Text colors are not reset here because both values are hidden.
                holder.setText(R.id.tv_status, context.getString(R.string.inline));
                holder.setImageView(R.id.img_device_node_status, R.mipmap.icon_status_offline);
                holder.setBackgroundRes(R.id.tv_status, R.drawable.status_corner_gray);
                holder.setVisible(R.id.tv_temp_value,false);
                holder.setVisible(R.id.tv_hum_value,false);
            }
        }else  {
            // Disabled items ignore the online flag and nodedata entirely, and the status text is
            // a fixed literal rather than a string resource.
            holder.itemView.setEnabled(termBean.isEnable());
            holder.itemView.setBackground(context.getDrawable(R.drawable.gray_button_background));
            holder.setImageView(R.id.img_device_node_status, R.mipmap.icon_status_offline);
            holder.setBackgroundRes(R.id.tv_status, R.drawable.status_corner_gray);
            holder.setText(R.id.tv_status, "未使能");
            holder.setVisible(R.id.tv_temp_value,false);
            holder.setVisible(R.id.tv_hum_value,false);
        }
        // The listener is attached in every state, including disabled rows. The cast requires the
        // adapter's context to be an Activity; any other Context throws ClassCastException on
        // click.
        holder.getView(R.id.img_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceNodeItemConfigInfoActivity.goActivity((Activity) context,termBean.getId(),termBean.getDeviceAdress());
            }
        });
    }
}
