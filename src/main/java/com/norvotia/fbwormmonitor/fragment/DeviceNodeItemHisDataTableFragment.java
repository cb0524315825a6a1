/*
 * Lists one node's history in a RecyclerView whose adapter is built in findViewById over
 * hisDataList. getInstance sets the names, node type and node name, and setViewData shows them
 * with the time label and the empty hint. setDatas refills the list and refreshes the views when
 * they exist. Data set before the view exists waits in the fields for setViewData.
 */
package com.norvotia.fbwormmonitor.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvotia.fbwormmonitor.R;
import com.norvotia.fbwormmonitor.adapter.DeviceNodeHisDataAdapter;
import com.norvotia.fbwormmonitor.base.BaseFragment;
import com.norvotia.fbwormmonitor.base.BasePresenter;
import com.norvotia.fbwormmonitor.bean.DeviceNodeHisData;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description : 节点历史数据表格
 */
public class DeviceNodeItemHisDataTableFragment extends BaseFragment {

    private String tempName, humiName, nodeName;
    /**
     * Read only when findViewById builds the adapter, so it must be set through getInstance before
     * the view is created.
     */
    private int nodeType;
    private TextView tv_node_name, tv_time_horizon, tv_temp_title, tv_hum_title, tv_empty;
    private RecyclerView recyclerView;
    private DeviceNodeHisDataAdapter adapter;
    /**
     * The adapter holds this list itself, so it is only cleared and refilled.
     */
    private List<DeviceNodeHisData> hisDataList = new ArrayList<>();
    /**
     * Kept so setViewData can show the label for data that arrived before the view.
     */
    private String timeInterval;
    private boolean editUpdateAllowable;// 是否允许修改数据

    @Override
    protected BasePresenter loadPresenter() {
        return null;
    }

    @Override
    public View setLayoutView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_devicenode_hisdata_table, container, false);
    }

    @Override
    public void findViewById(View view) {
        tv_node_name = view.findViewById(R.id.tv_node_name);
        tv_time_horizon = view.findViewById(R.id.tv_time_horizon);
        tv_temp_title = view.findViewById(R.id.tv_temp_title);
        tv_hum_title = view.findViewById(R.id.tv_hum_title);
        tv_empty = view.findViewById(R.id.tv_empty);
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        adapter = new DeviceNodeHisDataAdapter(mActivity, hisDataList, nodeType, false);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void setViewData(View view) {
        tv_node_name.setText(nodeName);
        tv_temp_title.setText(tempName);
        tv_hum_title.setText(humiName);
        // A column has a title only when its channel exists for the node type.
        tv_temp_title.setVisibility(TextUtils.isEmpty(tempName) ? View.GONE : View.VISIBLE);
        tv_hum_title.setVisibility(TextUtils.isEmpty(humiName) ? View.GONE : View.VISIBLE);
        tv_time_horizon.setText(timeInterval);
        // The empty hint shows whenever the list holds no records, including data stored before
        // the view existed.
        tv_empty.setVisibility(hisDataList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setClickEvent(View view) {

    }

    /**
     * 刷新数据（切换时间区间）
     */
    public void setDatas(List<DeviceNodeHisData> list, String timeInterval) {
        this.timeInterval = timeInterval;
        hisDataList.clear();
        hisDataList.addAll(list);
        // A non-null adapter means findViewById has run, so the text views exist too. Before that,
        // only the fields change, and setViewData shows them later.
        if (adapter != null) {
            tv_time_horizon.setText(timeInterval);
            tv_empty.setVisibility(hisDataList.isEmpty() ? View.VISIBLE : View.GONE);
            // Refreshes the whole list, since the list is replaced rather than edited item by
            // item.
            adapter.notifyDataSetChanged();
        }
    }

    public void setEditUpdateAllowable(boolean editUpdateAllowable) {
        this.editUpdateAllowable = editUpdateAllowable;
    }

    /**
     * 创建fragment
     * 温度名称、湿度名称（为空则不显示该列）、节点类型、节点名称
     */
    public static DeviceNodeItemHisDataTableFragment getInstance(String tempName, String humiName, int nodeType, String nodeName) {
        // The fields are set directly on the new instance before it is returned, because
        // findViewById and setViewData read them.
        DeviceNodeItemHisDataTableFragment fragment = new DeviceNodeItemHisDataTableFragment();
        fragment.tempName = tempName;
        fragment.humiName = humiName;
        fragment.nodeType = nodeType;
        fragment.nodeName = nodeName;
        return fragment;
    }
}
