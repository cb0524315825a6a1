/*
 * Shows a list of devices in a popup below an anchor view. setDatas or setRealtimeData refill the
 * shared mDatas list in place and refresh the adapter. A row tap dismisses the popup and passes
 * the device at that position to the listener set by setItemOnClickListener.
 */
package com.norvotia.fbwormmonitor.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;

import com.norvotia.fbwormmonitor.R;
import com.norvotia.fbwormmonitor.adapter.MapDevicePopListAdapter;
import com.norvotia.fbwormmonitor.base.BaseRcvAdapter;
import com.norvotia.fbwormmonitor.bean.Device;

import java.util.ArrayList;
import java.util.List;

/**
 * The map's device list: one row per device, with its type icon on its status colour. A tap
 * closes the list and hands the device to the listener.
 */
public class DeviceItemPopup extends PopupWindow {

    private OnItemOnClickListener mItemOnClickListener;
    /**
     * This list is given to the adapter once in the constructor and is never replaced, only
     * cleared and refilled.
     */
    private List<Device> mDatas = new ArrayList<>();
    private MapDevicePopListAdapter mAdapter;

    public DeviceItemPopup(Context context, int width, int height) {
        // The popup does not take focus, so the window behind keeps it. With outside touches
        // enabled and a background drawable set, a tap outside the popup dismisses it.
        setFocusable(false);
        setTouchable(true);
        setOutsideTouchable(true);
        setWidth(width);
        setHeight(height);
        setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context, R.color.white)));

        RecyclerView listView = new RecyclerView(context);
        listView.setLayoutManager(new LinearLayoutManager(context));
        mAdapter = new MapDevicePopListAdapter(context, mDatas);
        listView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new BaseRcvAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // With no listener set, a tap does nothing and the popup stays open.
                if (mItemOnClickListener != null) {
                    dismiss();
                    // The position indexes mDatas, so a tap made after setDatas refers to the
                    // refilled list.
                    mItemOnClickListener.onItemClick(mDatas.get(position), position);
                }
            }
        });
        setContentView(listView);
    }

    public void setDatas(List<Device> datas) {
        mDatas.clear();
        // A null datas throws here after the list has already been cleared.
        mDatas.addAll(datas);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The devices after a real-time refresh, with their new statuses.
     */
    public void setRealtimeData(List<Device> datas) {
        setDatas(datas);
    }

    public void showDownForView(View anchorView) {
        showAsDropDown(anchorView);
    }

    public void setItemOnClickListener(OnItemOnClickListener listener) {
        mItemOnClickListener = listener;
    }

    public interface OnItemOnClickListener {
        void onItemClick(Device device, int position);
    }
}
