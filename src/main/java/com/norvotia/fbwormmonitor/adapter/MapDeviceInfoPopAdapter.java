/*
 * Binds each device in a map pop-up list to one row of item_layout_map_dialog_hint and opens a
 * matching detail screen when the row's tv_see_all text is tapped. convert fills the device name
 * and address, hides every data block, and then uses the numeric device type to reveal and fill
 * one block. Types 0 and 6 use the worm block, type 4 reuses it with four texts, types 1 and 3 get
 * up to four term rows, and type 5 gets up to three factor rows. Status icons are tinted gray,
 * green or red from online, status and alarm flags, and alarm values also turn their texts red.
 * The click listener captures the same device and picks the target screen by type; it casts the
 * adapter's context to Activity on every path except playback.
 */
package com.norvotia.fbwormmonitor.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvotia.fbwormmonitor.R;
import com.norvotia.fbwormmonitor.activity.DeviceItemInfoActivity;
import com.norvotia.fbwormmonitor.activity.IrrigateItemInfoActivity;
import com.norvotia.fbwormmonitor.activity.PlayBackActivity;
import com.norvotia.fbwormmonitor.activity.SporeDeviceControlActivity;
import com.norvotia.fbwormmonitor.activity.VideoPlayingActivity;
import com.norvotia.fbwormmonitor.activity.WormDeviceControlActivity;
import com.norvotia.fbwormmonitor.base.BaseRcvAdapter;
import com.norvotia.fbwormmonitor.base.BaseViewHolder;
import com.norvotia.fbwormmonitor.bean.Device;
import com.norvotia.fbwormmonitor.bean.FactorItemBean;
import com.norvotia.fbwormmonitor.bean.TermBean;
import com.norvotia.fbwormmonitor.bean.TitleContextBean;

import java.util.List;

/**
 * A single row layout holds every block for every device type, so visibility alone decides what a
 * row shows; there is no separate view type per device type.
 */
public class MapDeviceInfoPopAdapter extends BaseRcvAdapter<Device> {

    /**
     * Hands the fixed row layout and the device list to the base adapter, which calls convert for
     * each bound position.
     */
    public MapDeviceInfoPopAdapter(Context mContext, List<Device> mList) {
        super(mContext, R.layout.item_layout_map_dialog_hint, mList);
    }

    /**
     * Runs on every bind of a row. A reused row keeps whatever visibility, text, color and tint
     * the previous bind left, except where this method sets them again.
     */
    @Override
    public void convert(BaseViewHolder holder, int position, final Device device) {
        ((TextView) holder.itemView.findViewById(R.id.device_name)).setText(device.getDeviceName());
        ((TextView) holder.itemView.findViewById(R.id.device_address)).setText(device.getDeviceType()==2?"--":device.getDeviceAddr());
        // All five blocks start hidden, so a row that last showed another device type carries none
        // of that type's blocks. Each branch below then turns on only the blocks it fills.
        holder.itemView.findViewById(R.id.layout_worm).setVisibility(View.GONE);
        holder.itemView.findViewById(R.id.layout_1).setVisibility(View.GONE);
        holder.itemView.findViewById(R.id.layout_2).setVisibility(View.GONE);
        holder.itemView.findViewById(R.id.layout_3).setVisibility(View.GONE);
        holder.itemView.findViewById(R.id.layout_4).setVisibility(View.GONE);
        // Type 2 matches none of the branches below, so for it the blocks stay hidden and only the
        // name, the "--" address and the click target are bound.
        if (device.getDeviceType() == 0 || device.getDeviceType() == 6) {//虫情测报灯
            holder.itemView.findViewById(R.id.layout_1).setVisibility(View.GONE);
            holder.itemView.findViewById(R.id.layout_2).setVisibility(View.GONE);
            holder.itemView.findViewById(R.id.layout_3).setVisibility(View.GONE);
            holder.itemView.findViewById(R.id.layout_4).setVisibility(View.GONE);
            // The worm block holds six text rows, tv_1 to tv_6. The spore branch below fills the
            // same rows.
            holder.itemView.findViewById(R.id.layout_worm).setVisibility(View.VISIBLE);
            // Live values are shown only when the device status is 1 and the worm list has at
            // least three entries. Otherwise the rows fall back to bare labels.
            if (device.getDeviceStatus() == 1&&device.getWormList().size()>2) {
                // Entry k of the worm list fills two texts: S1 with S2 goes to tv_(2k+1), and S3
                // with S4 goes to tv_(2k+2). For example, entry 2 fills tv_5 and tv_6. The size
                // check above keeps get(2) in range, so a two-entry list takes the label path even
                // when the status is 1.
                holder.setText(R.id.tv_1,device.getWormList().get(0).getS1()+device.getWormList().get(0).getS2());
                holder.setText(R.id.tv_2,device.getWormList().get(0).getS3()+device.getWormList().get(0).getS4());
                holder.setText(R.id.tv_3,device.getWormList().get(1).getS1()+device.getWormList().get(1).getS2());
                holder.setText(R.id.tv_4,device.getWormList().get(1).getS3()+device.getWormList().get(1).getS4());
                holder.setText(R.id.tv_5,device.getWormList().get(2).getS1()+device.getWormList().get(2).getS2());
                holder.setText(R.id.tv_6,device.getWormList().get(2).getS3()+device.getWormList().get(2).getS4());
            } else {
                // All six texts are set here as well, so a device whose status is not 1 shows only
                // the fixed labels and none of the values a reused row held before.
                holder.setText(R.id.tv_1, "设备模式: ");
                holder.setText(R.id.tv_2, "电池电量: ");
                holder.setText(R.id.tv_3, "烘干仓温度: ");
                holder.setText(R.id.tv_4, "杀虫仓温度: ");
                holder.setText(R.id.tv_5, "降雨状态: ");
                holder.setText(R.id.tv_6, "光照度: ");
            }
        } else if (device.getDeviceType() == 4) {//孢子仪
            // The spore device reuses the worm block, but only tv_1 to tv_4 are set here, so tv_5
            // and tv_6 are cleared.
            holder.itemView.findViewById(R.id.layout_1).setVisibility(View.GONE);
            // The spore device uses the same GONE and VISIBLE pattern as the worm branch, because
            // both share layout_worm.
            holder.itemView.findViewById(R.id.layout_2).setVisibility(View.GONE);
            holder.itemView.findViewById(R.id.layout_3).setVisibility(View.GONE);
            holder.itemView.findViewById(R.id.layout_4).setVisibility(View.GONE);
            holder.itemView.findViewById(R.id.layout_worm).setVisibility(View.VISIBLE);
            holder.setText(R.id.tv_5, "");
            holder.setText(R.id.tv_6, "");
            // Here two entries are enough: entry 0 fills tv_1 and tv_2, and entry 1 fills tv_3 and
            // tv_4. A one-entry list, or any status other than 1, falls back to the four labels.
            if (device.getDeviceStatus() == 1&&device.getSporeList().size()>1) {
                holder.setText(R.id.tv_1,device.getSporeList().get(0).getS1()+device.getSporeList().get(0).getS2());
                holder.setText(R.id.tv_2,device.getSporeList().get(0).getS3()+device.getSporeList().get(0).getS4());
                holder.setText(R.id.tv_3,device.getSporeList().get(1).getS1()+device.getSporeList().get(1).getS2());
                holder.setText(R.id.tv_4,device.getSporeList().get(1).getS3()+device.getSporeList().get(1).getS4());
            } else {
                holder.setText(R.id.tv_1, "设备模式: ");
                holder.setText(R.id.tv_2, "单次移动脉冲采样: ");
                holder.setText(R.id.tv_3, "累计脉冲采样: ");
                holder.setText(R.id.tv_4, "载玻带电机状态: ");
            }

        } else if (device.getDeviceType() == 1 || device.getDeviceType() == 3) {
            // The term rows are set INVISIBLE rather than GONE, so they keep their space and the
            // card has the same height whether a device has one term or four. Only rows that
            // receive a term are made VISIBLE below.
            holder.itemView.findViewById(R.id.layout_worm).setVisibility(View.GONE);
            holder.itemView.findViewById(R.id.layout_1).setVisibility(View.INVISIBLE);
            holder.itemView.findViewById(R.id.layout_2).setVisibility(View.INVISIBLE);
            holder.itemView.findViewById(R.id.layout_3).setVisibility(View.INVISIBLE);
            holder.itemView.findViewById(R.id.layout_4).setVisibility(View.INVISIBLE);
            // Each of the four rows has its own status icon, name, temperature text and humidity
            // text. Row n is bound from the term at index n-1.
            ImageView node_status1 = holder.itemView.findViewById(R.id.img_device_node_status1);
            TextView node_name1 = holder.itemView.findViewById(R.id.tv_device_node_name1);
            TextView node_temp1 = holder.itemView.findViewById(R.id.tv_temp_1);
            TextView node_hum1 = holder.itemView.findViewById(R.id.tv_hum_1);
            ImageView node_status2 = holder.itemView.findViewById(R.id.img_device_node_status2);
            TextView node_name2 = holder.itemView.findViewById(R.id.tv_device_node_name2);
            TextView node_temp2 = holder.itemView.findViewById(R.id.tv_temp_2);
            TextView node_hum2 = holder.itemView.findViewById(R.id.tv_hum_2);
            ImageView node_status3 = holder.itemView.findViewById(R.id.img_device_node_status3);
            TextView node_name3 = holder.itemView.findViewById(R.id.tv_device_node_name3);
            TextView node_temp3 = holder.itemView.findViewById(R.id.tv_temp_3);
            TextView node_hum3 = holder.itemView.findViewById(R.id.tv_hum_3);
            ImageView node_status4 = holder.itemView.findViewById(R.id.img_device_node_status4);
            TextView node_name4 = holder.itemView.findViewById(R.id.tv_device_node_name4);
            TextView node_temp4 = holder.itemView.findViewById(R.id.tv_temp_4);
            TextView node_hum4 = holder.itemView.findViewById(R.id.tv_hum_4);
            // Rows are filled only for status 0, 1 or 2. Any other status leaves all four rows
            // invisible, so the card shows just the name and the address.
            if (device.getDeviceStatus() == 1||device.getDeviceStatus()==2||device.getDeviceStatus()==0) {
                // The term at index i goes to row i+1. Terms from index 4 onward match none of the
                // branches and are not shown.
                for (int i = 0; i < device.getTermBeans().size(); i++) {
                    if (i == 0) {
                        // The row becomes visible and gets its name whether the term is online or
                        // not. Only the icon tint and the value texts depend on the online flag.
                        holder.itemView.findViewById(R.id.layout_1).setVisibility(View.VISIBLE);
                        node_name1.setText(device.getTermBeans().get(i).getTermName());
                        // An offline term gets a gray icon, and its temperature and humidity texts
                        // are cleared.
                        if (!device.getTermBeans().get(i).isOnline()){
                            node_status1.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.gray)));
                            node_temp1.setText("");
                            node_hum1.setText("");
                        }else {
                            // Green tint and gray text colors are set first as the normal state,
                            // and the alarm checks below overwrite them with red. Running this
                            // after the checks would hide alarms. It also clears red colors left
                            // on a reused row.
                            node_status1.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.statusgreen)));
                            node_temp1.setTextColor(context.getResources().getColor(R.color.gray));
                            node_hum1.setTextColor(context.getResources().getColor(R.color.gray));
                            // Node type 3 needs exactly two readings: reading 0 goes to the
                            // temperature text and reading 1 to the humidity text. Either alarm
                            // turns the icon red. For example, if only reading 1 is in alarm, the
                            // temperature stays gray while the humidity and the icon turn red. A
                            // type 3 node with any other count matches no branch, so it keeps the
                            // green icon and no text is set.
                            if (device.getTermBeans().get(i).getNodeType() == 3&&device.getTermBeans().get(i).getNodedata().size()==2) {
                                node_temp1.setVisibility(View.VISIBLE);
                                node_hum1.setVisibility(View.VISIBLE);
                                node_temp1.setText(device.getTermBeans().get(i).getNodedata().get(0).getValue());
                                node_hum1.setText(device.getTermBeans().get(i).getNodedata().get(1).getValue());
                                if (device.getTermBeans().get(i).getNodedata().get(0).isAlarm()) {
                                    node_temp1.setTextColor(context.getResources().getColor(R.color.statusred));
                                    node_status1.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.statusred)));
                                }
                                if (device.getTermBeans().get(i).getNodedata().get(1).isAlarm()) {
                                    node_hum1.setTextColor(context.getResources().getColor(R.color.statusred));
                                    node_status1.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.statusred)));
                                }
                            } else if (device.getTermBeans().get(i).getNodeType() == 1&&device.getTermBeans().get(i).getNodedata().size()>0) {
                                // Node type 1 shows its first reading in the temperature text and
                                // hides the humidity text.
                                node_temp1.setVisibility(View.VISIBLE);
                                node_hum1.setVisibility(View.GONE);
                                node_temp1.setText(device.getTermBeans().get(i).getNodedata().get(0).getValue());
                                if (device.getTermBeans().get(i).getNodedata().get(0).isAlarm()) {
                                    node_status1.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.statusred)));
                                    node_temp1.setTextColor(context.getResources().getColor(R.color.statusred));
                                }
                                // A value equal to the literal marker string turns the temperature
                                // text red even without the alarm flag, but the icon keeps its
                                // tint.
                                if("非法".equals(device.getTermBeans().get(i).getNodedata().get(0).getValue())){
                                    node_temp1.setTextColor(context.getResources().getColor(R.color.statusred));
                                }
                            } else if (device.getTermBeans().get(i).getNodeType() == 2&&device.getTermBeans().get(i).getNodedata().size()>0) {
                                // Node type 2 mirrors type 1 but shows its first reading in the
                                // humidity text. It has no check on the marker string.
                                node_temp1.setVisibility(View.GONE);
                                node_hum1.setVisibility(View.VISIBLE);
                                node_hum1.setText(device.getTermBeans().get(i).getNodedata().get(0).getValue());
                                if (device.getTermBeans().get(i).getNodedata().get(0).isAlarm()) {
                                    node_status1.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.statusred)));
                                    node_hum1.setTextColor(context.getResources().getColor(R.color.statusred));
                                }
                            }
                        }
                    } else if (i == 1) {
                        // Rows 2 to 4 repeat row 1's logic, each with its own views, so a change
                        // to the rules for one row has to be made in the other three as well.
                        holder.itemView.findViewById(R.id.layout_2).setVisibility(View.VISIBLE);
                        node_name2.setText(device.getTermBeans().get(i).getTermName());
                        if (!device.getTermBeans().get(i).isOnline()){
                            node_status2.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.gray)));
                            node_temp2.setText("");
                            node_hum2.setText("");
                        }else {
                            node_status2.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.statusgreen)));
                            node_temp2.setTextColor(context.getResources().getColor(R.color.gray));
                            node_hum2.setTextColor(context.getResources().getColor(R.color.gray));
                            if (device.getTermBeans().get(i).getNodeType() == 3&&device.getTermBeans().get(i).getNodedata().size()==2) {
                                node_temp2.setVisibility(View.VISIBLE);
                                node_hum2.setVisibility(View.VISIBLE);
                                node_temp2.setText(device.getTermBeans().get(i).getNodedata().get(0).getValue());
                                node_hum2.setText(device.getTermBeans().get(i).getNodedata().get(1).getValue());
                                if (device.getTermBeans().get(i).getNodedata().get(0).isAlarm()) {
                                    node_temp2.setTextColor(context.getResources().getColor(R.color.statusred));
                                    node_status2.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.statusred)));
                                }
                                if (device.getTermBeans().get(i).getNodedata().get(1).isAlarm()) {
                                    node_hum2.setTextColor(context.getResources().getColor(R.color.statusred));
                                    node_status2.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.statusred)));
                                }
                            } else if (device.getTermBeans().get(i).getNodeType() == 1&&device.getTermBeans().get(i).getNodedata().size()>0) {
                                node_temp2.setVisibility(View.VISIBLE);
                                node_hum2.setVisibility(View.GONE);
                                node_temp2.setText(device.getTermBeans().get(i).getNodedata().get(0).getValue());
                                if (device.getTermBeans().get(i).getNodedata().get(0).isAlarm()) {
                                    node_status2.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.statusred)));
                                    node_temp2.setTextColor(context.getResources().getColor(R.color.statusred));
                                }
                                if("非法".equals(device.getTermBeans().get(i).getNodedata().get(0).getValue())){
                                    node_temp2.setTextColor(context.getResources().getColor(R.color.statusred));
                                }
                            } else if (device.getTermBeans().get(i).getNodeType() == 2&&device.getTermBeans().get(i).getNodedata().size()>0) {
                                node_temp2.setVisibility(View.GONE);
                                node_hum2.setVisibility(View.VISIBLE);
                                node_hum2.setText(device.getTermBeans().get(i).getNodedata().get(0).getValue());
                                if (device.getTermBeans().get(i).getNodedata().get(0).isAlarm()) {
                                    node_status2.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.statusred)));
                                    node_hum2.setTextColor(context.getResources().getColor(R.color.statusred));
                                }
                            }
                        }
                    } else if (i == 2) {
                        holder.itemView.findViewById(R.id.layout_3).setVisibility(View.VISIBLE);
                        node_name3.setText(device.getTermBeans().get(i).getTermName());
                        if (!device.getTermBeans().get(i).isOnline()){
                            node_status3.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.gray)));
                            node_temp3.setText("");
                            node_hum3.setText("");
                        }else {
                            node_status3.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.statusgreen)));
                            node_temp3.setTextColor(context.getResources().getColor(R.color.gray));
                            node_hum3.setTextColor(context.getResources().getColor(R.color.gray));
                            if (device.getTermBeans().get(i).getNodeType() == 3&&device.getTermBeans().get(i).getNodedata().size()==2) {
                                node_temp3.setVisibility(View.VISIBLE);
                                node_hum3.setVisibility(View.VISIBLE);
                                node_temp3.setText(device.getTermBeans().get(i).getNodedata().get(0).getValue());
                                node_hum3.setText(device.getTermBeans().get(i).getNodedata().get(1).getValue());
                                if (device.getTermBeans().get(i).getNodedata().get(0).isAlarm()) {
                                    node_temp3.setTextColor(context.getResources().getColor(R.color.statusred));
                                    node_status3.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.statusred)));
                                }
                                if (device.getTermBeans().get(i).getNodedata().get(1).isAlarm()) {
                                    node_hum3.setTextColor(context.getResources().getColor(R.color.statusred));
                                    node_status3.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.statusred)));
                                }
                            } else if (device.getTermBeans().get(i).getNodeType() == 1&&device.getTermBeans().get(i).getNodedata().size()>0) {
                                node_temp3.setVisibility(View.VISIBLE);
                                node_hum3.setVisibility(View.GONE);
                                node_temp3.setText(device.getTermBeans().get(i).getNodedata().get(0).getValue());
                                if (device.getTermBeans().get(i).getNodedata().get(0).isAlarm()) {
                                    node_status3.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.statusred)));
                                    node_temp3.setTextColor(context.getResources().getColor(R.color.statusred));
                                }
                                if("非法".equals(device.getTermBeans().get(i).getNodedata().get(0).getValue())){
                                    node_temp3.setTextColor(context.getResources().getColor(R.color.statusred));
                                }
                            } else if (device.getTermBeans().get(i).getNodeType() == 2&&device.getTermBeans().get(i).getNodedata().size()>0) {
                                node_temp3.setVisibility(View.GONE);
                                node_hum3.setVisibility(View.VISIBLE);
                                node_hum3.setText(device.getTermBeans().get(i).getNodedata().get(0).getValue());
                                if (device.getTermBeans().get(i).getNodedata().get(0).isAlarm()) {
                                    node_status3.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.statusred)));
                                    node_hum3.setTextColor(context.getResources().getColor(R.color.statusred));
                                }
                            }
                        }
                    } else if (i == 3) {
                        holder.itemView.findViewById(R.id.layout_4).setVisibility(View.VISIBLE);
                        node_name4.setText(device.getTermBeans().get(i).getTermName());
                        if (!device.getTermBeans().get(i).isOnline()){
                            node_status4.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.gray)));
                            node_temp4.setText("");
                            node_hum4.setText("");
                        }else {
                            node_status4.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.statusgreen)));
                            node_temp4.setTextColor(context.getResources().getColor(R.color.gray));
                            node_hum4.setTextColor(context.getResources().getColor(R.color.gray));
                            if (device.getTermBeans().get(i).getNodeType() == 3&&device.getTermBeans().get(i).getNodedata().size()==2) {
                                node_temp4.setVisibility(View.VISIBLE);
                                node_hum4.setVisibility(View.VISIBLE);
                                node_temp4.setText(device.getTermBeans().get(i).getNodedata().get(0).getValue());
                                node_hum4.setText(device.getTermBeans().get(i).getNodedata().get(1).getValue());
                                if (device.getTermBeans().get(i).getNodedata().get(0).isAlarm()) {
                                    node_temp4.setTextColor(context.getResources().getColor(R.color.statusred));
                                    node_status4.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.statusred)));
                                }
                                if (device.getTermBeans().get(i).getNodedata().get(1).isAlarm()) {
                                    node_hum4.setTextColor(context.getResources().getColor(R.color.statusred));
                                    node_status4.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.statusred)));
                                }
                            } else if (device.getTermBeans().get(i).getNodeType() == 1&&device.getTermBeans().get(i).getNodedata().size()>0) {
                                node_temp4.setVisibility(View.VISIBLE);
                                node_hum4.setVisibility(View.GONE);
                                node_temp4.setText(device.getTermBeans().get(i).getNodedata().get(0).getValue());
                                if (device.getTermBeans().get(i).getNodedata().get(0).isAlarm()) {
                                    node_temp4.setTextColor(context.getResources().getColor(R.color.statusred));
                                    node_status4.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.statusred)));
                                }
                                if("非法".equals(device.getTermBeans().get(i).getNodedata().get(0).getValue())){
                                    node_temp4.setTextColor(context.getResources().getColor(R.color.statusred));
                                }
                            } else if (device.getTermBeans().get(i).getNodeType() == 2&&device.getTermBeans().get(i).getNodedata().size()>0) {
                                node_temp4.setVisibility(View.GONE);
                                node_hum4.setVisibility(View.VISIBLE);
                                node_hum4.setText(device.getTermBeans().get(i).getNodedata().get(0).getValue());
                                if (device.getTermBeans().get(i).getNodedata().get(0).isAlarm()) {
                                    node_hum4.setTextColor(context.getResources().getColor(R.color.statusred));
                                    node_status4.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.statusred)));
                                }
                            }
                        }
                    }
                }
            }

        } else if (device.getDeviceType() == 5) {//水肥一体
            // The irrigation type uses only rows 1 to 3, so layout_4 stays INVISIBLE and its views
            // are not touched.
            holder.itemView.findViewById(R.id.layout_worm).setVisibility(View.GONE);
            holder.itemView.findViewById(R.id.layout_1).setVisibility(View.INVISIBLE);
            holder.itemView.findViewById(R.id.layout_2).setVisibility(View.INVISIBLE);
            holder.itemView.findViewById(R.id.layout_3).setVisibility(View.INVISIBLE);
            holder.itemView.findViewById(R.id.layout_4).setVisibility(View.INVISIBLE);
            ImageView node_status1 = holder.itemView.findViewById(R.id.img_device_node_status1);
            TextView node_name1 = holder.itemView.findViewById(R.id.tv_device_node_name1);
            TextView node_temp1 = holder.itemView.findViewById(R.id.tv_temp_1);
            ImageView node_status2 = holder.itemView.findViewById(R.id.img_device_node_status2);
            TextView node_name2 = holder.itemView.findViewById(R.id.tv_device_node_name2);
            TextView node_temp2 = holder.itemView.findViewById(R.id.tv_temp_2);
            ImageView node_status3 = holder.itemView.findViewById(R.id.img_device_node_status3);
            TextView node_name3 = holder.itemView.findViewById(R.id.tv_device_node_name3);
            TextView node_temp3 = holder.itemView.findViewById(R.id.tv_temp_3);
            // Every factor value goes into the temperature text, so the three humidity texts are
            // hidden. This also undoes a humidity-only layout left by a type 1 or 3 bind.
            node_temp1.setVisibility(View.VISIBLE);
            node_temp2.setVisibility(View.VISIBLE);
            node_temp3.setVisibility(View.VISIBLE);
            holder.itemView.findViewById(R.id.tv_hum_1).setVisibility(View.GONE);
            holder.itemView.findViewById(R.id.tv_hum_2).setVisibility(View.GONE);
            holder.itemView.findViewById(R.id.tv_hum_3).setVisibility(View.GONE);

            // Factors at index 0 to 2 fill rows 1 to 3. Any further factors are not shown.
            for (int i = 0; i < device.getFactors().size(); i++) {
                if (i == 0) {
                    holder.itemView.findViewById(R.id.layout_1).setVisibility(View.VISIBLE);
                    node_name1.setText(device.getFactors().get(i).getFactorName());
                    // A factor with status 0 gets a gray icon and no text is set for it. Any other
                    // status is treated as active.
                    if (device.getFactors().get(i).getStatus()==0) {
                        node_status1.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.gray)));
                    } else {
                        // The alarm flag is compared as the string "1". Any other value, including
                        // null, gives a green icon and gray text.
                        node_status1.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(context, "1".equals(device.getFactors().get(i).getAlarming())?R.color.statusred:R.color.statusgreen)));
                        node_temp1.setTextColor(context.getResources().getColor("1".equals(device.getFactors().get(i).getAlarming()) ?R.color.statusred:R.color.gray));
                        // Factor type "1" shows its raw value. Type "2" shows one of two fixed
                        // labels, the first when valveStatus is "1". Any other type sets no text.
                        // For example, status 1, alarming "0", type "2" and valveStatus "1" give a
                        // green icon and the first label in gray.
                        if("1".equals(device.getFactors().get(i).getFactorType())) {
                            node_temp1.setText(device.getFactors().get(i).getFactorValue());
                        }else if("2".equals(device.getFactors().get(i).getFactorType())) {
                            node_temp1.setText("1".equals(device.getFactors().get(i).getValveStatus())?"已开启":"已关闭");
                        }
                        // This runs after the color is chosen, so a marker value forces red text
                        // even when alarming is not "1". It applies to valve factors too, whose
                        // shown text is a label rather than the value. The icon tint is unchanged.
                        if("非法".equals(device.getFactors().get(i).getFactorValue())){
                            node_temp1.setTextColor(context.getResources().getColor(R.color.statusred));
                        }
                    }
                } else if (i == 1) {
                    holder.itemView.findViewById(R.id.layout_2).setVisibility(View.VISIBLE);
                    node_name2.setText(device.getFactors().get(i).getFactorName());
                    if (device.getFactors().get(i).getStatus()==0) {
                        node_status2.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.gray)));
                    } else  {
                        node_status2.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(context, "1".equals(device.getFactors().get(i).getAlarming())?R.color.statusred:R.color.statusgreen)));
                        node_temp2.setTextColor(context.getResources().getColor("1".equals(device.getFactors().get(i).getAlarming()) ?R.color.statusred:R.color.gray));
                        if("1".equals(device.getFactors().get(i).getFactorType())) {
                            node_temp2.setText(device.getFactors().get(i).getFactorValue());
                        }else if("2".equals(device.getFactors().get(i).getFactorType())) {
                            node_temp2.setText("1".equals(device.getFactors().get(i).getValveStatus())?"已开启":"已关闭");
                        }
                        if("非法".equals(device.getFactors().get(i).getFactorValue())){
                            node_temp2.setTextColor(context.getResources().getColor(R.color.statusred));
                        }
                    }
                } else if (i == 2) {
                    holder.itemView.findViewById(R.id.layout_3).setVisibility(View.VISIBLE);
                    node_name3.setText(device.getFactors().get(i).getFactorName());
                    if (device.getFactors().get(i).getStatus()==0) {
                        node_status3.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.gray)));
                    } else {
                        node_status3.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(context, "1".equals(device.getFactors().get(i).getAlarming())?R.color.statusred:R.color.statusgreen)));
                        node_temp3.setTextColor(context.getResources().getColor("1".equals(device.getFactors().get(i).getAlarming()) ?R.color.statusred:R.color.gray));
                        if("1".equals(device.getFactors().get(i).getFactorType())) {
                            node_temp3.setText(device.getFactors().get(i).getFactorValue());
                        }else if("2".equals(device.getFactors().get(i).getFactorType())) {
                            node_temp3.setText("1".equals(device.getFactors().get(i).getValveStatus())?"已开启":"已关闭");
                        }
                        if("非法".equals(device.getFactors().get(i).getFactorValue())){
                            node_temp3.setTextColor(context.getResources().getColor(R.color.statusred));
                        }
                    }
                }
            }
        }
        ((TextView) holder.itemView.findViewById(R.id.tv_see_all)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The target screen is chosen from the same numeric types as the binding above. A
                // type outside 0 to 6 makes the click do nothing.
                if (device.getDeviceType() == 0 || device.getDeviceType() == 6) {
                    WormDeviceControlActivity.goActivity((Activity) context, device.getDeviceAddr(), device.getDeviceName(), device);
                } else if (device.getDeviceType() == 1 || device.getDeviceType() == 3) {
                    // Types 1 and 3 pass only the device address, while the worm and spore screens
                    // also get the name and the whole Device.
                    DeviceItemInfoActivity.goDeviceNodeActivity((Activity) context, device.getDeviceAddr());
                } else if (device.getDeviceType() == 2) {
                    // Play mode 1 opens the playback screen by address and passes the context
                    // without casting it. Any other mode plays a live stream.
                    if(device.getPlayMode()==1) {
                        PlayBackActivity.startPlayBackActivity(context, device.getDeviceAddr());
                    }else {
                        // The HTTP URL is preferred. TextUtils.isEmpty is true for null as well as
                        // for "", so either case falls back to the RTMP URL, and a device with
                        // both set plays the HTTP one.
                        VideoPlayingActivity.goActivity((Activity)context,TextUtils.isEmpty(device.getHttpUrl())?device.getRtmpUrl():device.getHttpUrl(), device.getDeviceName());
                    }
                }else if (device.getDeviceType() == 4) {
                    SporeDeviceControlActivity.goActivity((Activity) context, device.getDeviceAddr(), device.getDeviceName(), device);
                }else if (device.getDeviceType() == 5) {
                    // The irrigation screen receives only the device address.
                    IrrigateItemInfoActivity.goActivity((Activity) context,device.getDeviceAddr());
                }

            }
        });
    }



}
