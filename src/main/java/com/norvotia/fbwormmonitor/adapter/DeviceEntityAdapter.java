/*
 * Drives a sectioned RecyclerView list in which each Device is one section. A section has a header
 * with an icon, name and status, up to two or three preview rows while it is expanded, and a
 * footer with a see-all button. Expansion state lives in mBooleanMap, keyed by section index.
 * getItemCountForSection and every bind method read it, so each change is followed by
 * notifyDataSetChanged to recompute counts and rebind. Header and footer clicks route by device
 * type to the video, playback or per-type detail screens. The more button is forwarded to the
 * registered MoreONClick callback.
 */
package com.norvotia.fbwormmonitor.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvotia.fbwormmonitor.R;
import com.norvotia.fbwormmonitor.activity.DeviceItemInfoActivity;
import com.norvotia.fbwormmonitor.activity.IrrigateItemInfoActivity;
import com.norvotia.fbwormmonitor.activity.PlayBackActivity;
import com.norvotia.fbwormmonitor.activity.SporeDeviceControlActivity;
import com.norvotia.fbwormmonitor.activity.VideoPlayingActivity;
import com.norvotia.fbwormmonitor.activity.WormDeviceControlActivity;
import com.norvotia.fbwormmonitor.base.SectionedRecyclerViewAdapter;
import com.norvotia.fbwormmonitor.bean.Device;
import com.norvotia.fbwormmonitor.bean.TitleContextBean;

import java.util.List;

public class DeviceEntityAdapter extends SectionedRecyclerViewAdapter<HeaderHolder, DeviceNodeSectionItemHolder,FooterHolder> {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Optional listener; taps on the more button are ignored while it is null.
     */
    private MoreONClick moreONClick;

    /**
     * Expanded flag per section index. SparseBooleanArray returns false for keys never set, so
     * every section starts collapsed.
     */
    private SparseBooleanArray mBooleanMap;
    /**
     * Replaced wholesale by setData; every section index used in this adapter is a position in
     * this list.
     */
    public List<Device> allTagList;

    /**
     * The context supplies the inflater, strings and colors, and is cast to Activity when
     * navigating, so header video clicks and footer clicks need it to be an Activity.
     */
    public DeviceEntityAdapter(Context context){

        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
        mBooleanMap = new SparseBooleanArray();
    }

    /**
     * Swaps the list without clearing mBooleanMap, so expansion flags stay tied to index positions
     * rather than to particular devices; a null list yields zero sections.
     */
    public void setData(List<Device> tagListData){

        this.allTagList = tagListData;
        notifyDataSetChanged();
    }

    public void setMoreONClick(MoreONClick moreONClick){

        this.moreONClick = moreONClick;
    }

    @Override
    protected int getSectionCount() {
        return allTagList == null ? 0 : allTagList.size();
    }

    /**
     * Returns 0 while collapsed; otherwise it picks the preview list by device type and caps its
     * size. For example, a worm device (type 0 or 6) with 5 entries shows 3 rows, a spore device
     * (type 4) with 5 entries shows 2, and a null list gives 0. The final else covers types 1, 2,
     * 3 and any other value through getTermBeans.
     */
    @Override
    protected int getItemCountForSection(int section) {

        if (!mBooleanMap.get(section)){
            return 0;
        }else{
            if (allTagList.get(section).getDeviceType()==0||allTagList.get(section).getDeviceType()==6){

                return allTagList.get(section).getWormList()==null?0:Math.min(allTagList.get(section).getWormList().size(),3);
            }else if(allTagList.get(section).getDeviceType()==4){

                return allTagList.get(section).getSporeList()==null?0:Math.min(allTagList.get(section).getSporeList().size(),2);
            }
            else if(allTagList.get(section).getDeviceType()==5){
                return allTagList.get(section).getFactors()==null?0:Math.min(allTagList.get(section).getFactors().size(),3);
            } else {

                return allTagList.get(section).getTermBeans()==null?0:Math.min(allTagList.get(section).getTermBeans().size(),3);
            }
        }
    }

    /**
     * Every section gets a footer, even when collapsed; only the see-all button inside it is
     * hidden then.
     */
    @Override
    protected boolean hasFooterInSection(int section) {
        return true;
    }

    @Override
    protected HeaderHolder onCreateSectionHeaderViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.device_head_title_item, parent, false);
        return new HeaderHolder(view);
    }

    @Override
    protected FooterHolder onCreateSectionFooterViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.device_footer_title_item, parent, false);
        return new FooterHolder(view);
    }

    @Override
    protected DeviceNodeSectionItemHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.device_content_item, parent, false);
        return new DeviceNodeSectionItemHolder(view);
    }

    @Override
    protected void onBindSectionHeaderViewHolder(HeaderHolder holder, int section) {

        // Video devices (type 2) are never toggled here. Their header opens playback when playMode
        // is 1, and otherwise opens live video, using the HTTP URL or falling back to the RTMP URL
        // when the HTTP one is empty. Every other type flips its expanded flag.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (allTagList.get(section).getDeviceType()==2){
                    if (allTagList.get(section).getPlayMode()==1){
                        PlayBackActivity.startPlayBackActivity(mContext,allTagList.get(section).getDeviceAddr());
                    }else{
                        // 视频跳转
                        VideoPlayingActivity.goActivity((Activity) mContext,TextUtils.isEmpty(allTagList.get(section).getHttpUrl())? allTagList.get(section).getRtmpUrl(): allTagList.get(section).getHttpUrl(),allTagList.get(section).getDeviceName());
                    }
                }else{
                    // 展开或折叠
                    boolean expanded = mBooleanMap.get(section);
                    mBooleanMap.put(section, !expanded);
                    // A full refresh is used because expanding changes this section's item count
                    // and the header and footer visibility, which shifts the positions of all
                    // later sections.
                    notifyDataSetChanged();
                }
            }
        });

        // Icon by device type, with 0 and 6 sharing the worm icon; a type without a branch leaves
        // the image the recycled holder already had.
        if (allTagList.get(section).getDeviceType()==0||allTagList.get(section).getDeviceType()==6){

            holder.deviceView.setImageResource(R.mipmap.icon_type_worm);

        }else if(allTagList.get(section).getDeviceType()==1){

            holder.deviceView.setImageResource(R.mipmap.icon_type_weather);

        }else if(allTagList.get(section).getDeviceType()==2){

            holder.deviceView.setImageResource(R.mipmap.icon_type_video);

        }else if(allTagList.get(section).getDeviceType()==3){

            holder.deviceView.setImageResource(R.mipmap.icon_type_soil);

        }else if(allTagList.get(section).getDeviceType()==4){

            holder.deviceView.setImageResource(R.mipmap.icon_type_spore);

        }else if(allTagList.get(section).getDeviceType()==5){

            holder.deviceView.setImageResource(R.mipmap.icon_type_irrigate);
        }

        holder.titleView.setText(allTagList.get(section).getDeviceName());

        // Status 1, 0 and 2 select the online, inline and alarm strings with green, gray and red
        // backgrounds respectively.
        if (allTagList.get(section).getDeviceStatus()==1){
            holder.statusView.setText(mContext.getResources().getString(R.string.online));
            holder.statusView.setBackgroundResource(R.drawable.status_corner_green);

        }else if (allTagList.get(section).getDeviceStatus()==0){
            holder.statusView.setText(mContext.getResources().getString(R.string.inline));
            holder.statusView.setBackgroundResource(R.drawable.status_corner_gray);
        }else if (allTagList.get(section).getDeviceStatus()==2){
            holder.statusView.setText(mContext.getResources().getString(R.string.alarm));
            holder.statusView.setBackgroundResource(R.drawable.status_corner_red);
        }

        // Hands the tapped view, the section index and that section's device to the callback.
        holder.moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (moreONClick!=null){
                    moreONClick.moreClick(v,section,allTagList.get(section));
                }
            }
        });

        // An expanded header swaps the status badge for the more button; collapsing brings the
        // badge back.
        if (mBooleanMap.get(section)) {
            holder.statusView.setVisibility(View.GONE);
            holder.moreView.setVisibility(View.VISIBLE);
        }else{
            holder.moreView.setVisibility(View.GONE);
            holder.statusView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onBindSectionFooterViewHolder(FooterHolder holder, int section) {

        // The see-all button follows the same expanded flag as the header, so it only appears
        // alongside the preview rows.
        holder.seeAllBtn.setVisibility(mBooleanMap.get(section) ? View.VISIBLE : View.GONE);

        holder.seeAllBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Destination by type: 0 and 6 open worm control with the device object, 1 and 3
                // open node info by address, 4 opens spore control, and 5 opens irrigation info.
                // Type 2 and unmatched types do nothing on tap.
                if (allTagList.get(section).getDeviceType()==0||allTagList.get(section).getDeviceType()==6){
                    WormDeviceControlActivity.goActivity((Activity)mContext,allTagList.get(section).getDeviceAddr(),allTagList.get(section).getDeviceName(),allTagList.get(section));

                }else if(allTagList.get(section).getDeviceType()==1||allTagList.get(section).getDeviceType()==3){

                    DeviceItemInfoActivity.goDeviceNodeActivity((Activity)mContext,allTagList.get(section).getDeviceAddr());

                }else if(allTagList.get(section).getDeviceType()==4){
                    SporeDeviceControlActivity.goActivity((Activity)mContext,allTagList.get(section).getDeviceAddr(),allTagList.get(section).getDeviceName(),allTagList.get(section));

                }else if(allTagList.get(section).getDeviceType()==5){

                    IrrigateItemInfoActivity.goActivity((Activity)mContext,allTagList.get(section).getDeviceAddr());
                }
            }
        });
    }

    @Override
    protected void onBindItemViewHolder(DeviceNodeSectionItemHolder holder, int section, int position) {

        // Holders are reused across device types, so all three layouts are hidden first and only
        // the one matching this device is shown again.
        holder.weatherLayout.setVisibility(View.GONE);
        holder.wormLayout.setVisibility(View.GONE);
        holder.sporeLayout.setVisibility(View.GONE);

        if (allTagList.get(section).getDeviceType()==0||allTagList.get(section).getDeviceType()==6){

            holder.wormLayout.setVisibility(View.VISIBLE);
            // List entries are cast to TitleContextBean and their four strings fill the four
            // columns. The position is the row within the section and is below the cap from
            // getItemCountForSection, so it stays inside the list.
            holder.contentView3.setText(((TitleContextBean)allTagList.get(section).getWormList().get(position)).getS1());
            holder.contentView4.setText(((TitleContextBean)allTagList.get(section).getWormList().get(position)).getS2());
            holder.contentView5.setText(((TitleContextBean)allTagList.get(section).getWormList().get(position)).getS3());
            holder.contentView6.setText(((TitleContextBean)allTagList.get(section).getWormList().get(position)).getS4());
        }else if(allTagList.get(section).getDeviceType()==4){


            holder.sporeLayout.setVisibility(View.VISIBLE);
            holder.contentView7.setText(((TitleContextBean)allTagList.get(section).getSporeList().get(position)).getS1());
            holder.contentView8.setText(((TitleContextBean)allTagList.get(section).getSporeList().get(position)).getS2());
            holder.contentView9.setText(((TitleContextBean)allTagList.get(section).getSporeList().get(position)).getS3());
            holder.contentView10.setText(((TitleContextBean)allTagList.get(section).getSporeList().get(position)).getS4());

        }else if(allTagList.get(section).getDeviceType()==5){

            holder.weatherLayout.setVisibility(View.VISIBLE);
            // Irrigation factors reuse the weather layout but show only the first value column.
            holder.contentView2.setVisibility(View.GONE);

            holder.descView.setText(allTagList.get(section).getFactors().get(position).getFactorName());
            // The text is reset to gray before the status checks so that a red color from a
            // recycled holder does not carry over.
            holder.contentView1.setTextColor(mContext.getResources().getColor(R.color.gray));

            // Factor status 0 grays the icon and hides the value. Any other status shows the
            // value, with a red tint when alarming is the string "1" and green otherwise; the text
            // follows the same rule, with gray in place of green.
            if (allTagList.get(section).getFactors().get(position).getStatus()==0){
                holder.statusView.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(mContext,R.color.gray)));

                holder.contentView1.setVisibility(View.GONE);
            }else{
                holder.statusView.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(mContext,"1".equals(allTagList.get(section).getFactors().get(position).getAlarming())?R.color.statusred:R.color.statusgreen)));
                holder.contentView1.setTextColor(mContext.getResources().getColor("1".equals(allTagList.get(section).getFactors().get(position).getAlarming())?R.color.statusred:R.color.gray));
                holder.contentView1.setVisibility(View.VISIBLE);

                // Factor type "1" shows the raw value and "2" shows a valve label chosen by
                // valveStatus; any other type keeps whatever text the holder already had.
                if ("1".equals(allTagList.get(section).getFactors().get(position).getFactorType())){
                    holder.contentView1.setText(allTagList.get(section).getFactors().get(position).getFactorValue());
                }else if ("2".equals(allTagList.get(section).getFactors().get(position).getFactorType())){
                    // 阀门
                    holder.contentView1.setText("1".equals(allTagList.get(section).getFactors().get(position).getValveStatus())?"已开启":"已关闭");
                }

                // Status 2 forces both text and icon red regardless of alarming. Separately, a
                // value equal to 非法 reddens only the text, leaving the icon tint unchanged.
                if (allTagList.get(section).getFactors().get(position).getStatus()==2){

                    holder.contentView1.setTextColor(mContext.getResources().getColor(R.color.statusred));
                    holder.statusView.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(mContext,R.color.statusred)));
                }
                if ("非法".equals(allTagList.get(section).getFactors().get(position).getFactorValue())){
                    holder.contentView1.setTextColor(mContext.getResources().getColor(R.color.statusred));
                }
            }

        }else{
            // All remaining types, including weather and soil, render term nodes through the same
            // two-column layout.
            holder.weatherLayout.setVisibility(View.VISIBLE);

            holder.descView.setText(allTagList.get(section).getTermBeans().get(position).getTermName());
            // Both value columns reset to gray so that alarm colors from a recycled holder are
            // cleared.
            holder.contentView1.setTextColor(mContext.getResources().getColor(R.color.gray));
            holder.contentView2.setTextColor(mContext.getResources().getColor(R.color.gray));
            // Offline nodes show a gray icon and no values at all.
            if (!allTagList.get(section).getTermBeans().get(position).isOnline()){
                holder.statusView.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(mContext,R.color.gray)));

                holder.contentView1.setVisibility(View.GONE);
                holder.contentView2.setVisibility(View.GONE);

            }else{
                holder.statusView.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(mContext,R.color.statusgreen)));
                // Both columns start hidden and the node type decides which ones reappear. A node
                // whose data count does not fit its type shows no values, only the green icon.
                holder.contentView1.setVisibility(View.GONE);
                holder.contentView2.setVisibility(View.GONE);

                // Node type 3 needs exactly two readings, one per column, and either alarm turns
                // the icon red. For example, alarm flags false and true give a gray first value, a
                // red second value and a red icon.
                if (allTagList.get(section).getTermBeans().get(position).getNodeType()==3&&allTagList.get(section).getTermBeans().get(position).getNodedata().size()==2){

                    holder.contentView1.setVisibility(View.VISIBLE);
                    holder.contentView2.setVisibility(View.VISIBLE);
                    holder.contentView1.setText(allTagList.get(section).getTermBeans().get(position).getNodedata().get(0).getValue());
                    holder.contentView2.setText(allTagList.get(section).getTermBeans().get(position).getNodedata().get(1).getValue());

                    if (allTagList.get(section).getTermBeans().get(position).getNodedata().get(0).isAlarm()){

                        holder.contentView1.setTextColor(mContext.getResources().getColor(R.color.statusred));
                        holder.statusView.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(mContext,R.color.statusred)));
                    }

                    if (allTagList.get(section).getTermBeans().get(position).getNodedata().get(1).isAlarm()){

                        holder.contentView2.setTextColor(mContext.getResources().getColor(R.color.statusred));
                        holder.statusView.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(mContext,R.color.statusred)));
                    }
                }else if(allTagList.get(section).getTermBeans().get(position).getNodeType()==1&&allTagList.get(section).getTermBeans().get(position).getNodedata().size()>0){

                    // Node type 1 puts its first reading in column one, while type 2 puts it in
                    // column two; in both, an alarm reddens that text and the icon.
                    holder.contentView1.setVisibility(View.VISIBLE);
                    holder.contentView2.setVisibility(View.GONE);
                    holder.contentView1.setText(allTagList.get(section).getTermBeans().get(position).getNodedata().get(0).getValue());
                    if (allTagList.get(section).getTermBeans().get(position).getNodedata().get(0).isAlarm()){

                        holder.contentView1.setTextColor(mContext.getResources().getColor(R.color.statusred));
                        holder.statusView.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(mContext,R.color.statusred)));
                    }
                    if ("非法".equals(allTagList.get(section).getTermBeans().get(position).getNodedata().get(0).getValue())){
                        holder.contentView1.setTextColor(mContext.getResources().getColor(R.color.statusred));
                    }
                }else if(allTagList.get(section).getTermBeans().get(position).getNodeType()==2&&allTagList.get(section).getTermBeans().get(position).getNodedata().size()>0){

                    holder.contentView1.setVisibility(View.GONE);
                    holder.contentView2.setVisibility(View.VISIBLE);
                    holder.contentView2.setText(allTagList.get(section).getTermBeans().get(position).getNodedata().get(0).getValue());
                    if (allTagList.get(section).getTermBeans().get(position).getNodedata().get(0).isAlarm()){

                        holder.contentView2.setTextColor(mContext.getResources().getColor(R.color.statusred));
                        holder.statusView.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(mContext,R.color.statusred)));
                    }
                }
            }
        }
    }

    // 展开
    public void expandAll() {

        // Needs a non-null list from setData first. Video sections are stored as collapsed because
        // their header navigates instead of expanding.
        for (int i = 0; i < allTagList.size(); i++) {

            if (allTagList.get(i).getDeviceType()==2){

                mBooleanMap.put(i, false);
            }else{

                mBooleanMap.put(i, true);
            }
        }

        notifyDataSetChanged();
    }

    // 折叠
    public void foldAll() {
        // Clears only indexes below the current list size; flags beyond it, left from a longer
        // earlier list, stay as they were.
        for (int i = 0; i < allTagList.size(); i++) {
            mBooleanMap.put(i, false);
        }
        notifyDataSetChanged();
    }


    /**
     * Callback for the header's more button, which is visible only while its section is expanded.
     */
    public interface MoreONClick{

        void moreClick(View view,int section,Device device);
    }
}
