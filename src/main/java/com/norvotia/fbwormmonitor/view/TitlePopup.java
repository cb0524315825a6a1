package com.norvotia.fbwormmonitor.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.norvotia.fbwormmonitor.R;
import com.norvotia.fbwormmonitor.adapter.TitlePopupAdapter;
import com.norvotia.fbwormmonitor.bean.Device;

import java.util.ArrayList;
import java.util.List;

/**
 * Search results under the map's search box: one row per device, with its type icon. A tap hands
 * the device and its map point to the listener.
 */
public class TitlePopup extends PopupWindow {

    /**
     * Type icons by device type 0 to 6; 0 and 6 are both insect-trap lamps.
     */
    private static final int[] TYPE_ICONS = {R.mipmap.icon_type_worm, R.mipmap.icon_type_weather, R.mipmap.icon_type_video,
            R.mipmap.icon_type_soil, R.mipmap.icon_type_spore, R.mipmap.icon_type_irrigate, R.mipmap.icon_type_worm};

    private Context mContext;
    private ListView mListView;
    private OnItemOnClickListener mItemOnClickListener;
    /**
     * The rows are set on the list only when it is shown, so a search that adds many rows builds
     * the list once.
     */
    private boolean mIsDirty;

    private List<String> mTitles = new ArrayList<>();
    private List<Device> mDevices = new ArrayList<>();
    private List<Double> mLats = new ArrayList<>();
    private List<Double> mLngs = new ArrayList<>();

    public TitlePopup(Context context, int width, int height) {
        mContext = context;
        // Not focusable, so the search box keeps the keyboard while the results show.
        setFocusable(false);
        setTouchable(true);
        setOutsideTouchable(true);
        setWidth(width);
        setHeight(height);
        setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context, R.color.white)));

        mListView = new ListView(context);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mItemOnClickListener != null) {
                    mItemOnClickListener.onItemClick(mTitles.get(position), mDevices.get(position), position, mLats.get(position), mLngs.get(position));
                }
            }
        });
        setContentView(mListView);
    }

    public void addActionASMap(String title, Device device, Double lat, Double lng) {
        mTitles.add(title);
        mDevices.add(device);
        mLats.add(lat);
        mLngs.add(lng);
        mIsDirty = true;
    }

    public void cleanAction() {
        mTitles.clear();
        mDevices.clear();
        mLats.clear();
        mLngs.clear();
        mIsDirty = true;
    }

    public void showDownForView(View anchorView) {
        if (mIsDirty) {
            int[] icons = new int[mDevices.size()];
            for (int i = 0; i < icons.length; i++) {
                icons[i] = TYPE_ICONS[mDevices.get(i).getDeviceType()];
            }
            mListView.setAdapter(new TitlePopupAdapter(mContext, mTitles, icons));
            mIsDirty = false;
        }
        showAsDropDown(anchorView);
    }

    public void setItemOnClickListener(OnItemOnClickListener listener) {
        mItemOnClickListener = listener;
    }

    public interface OnItemOnClickListener {
        void onItemClick(String title, Device device, int index, double lat, double lng);
    }
}
