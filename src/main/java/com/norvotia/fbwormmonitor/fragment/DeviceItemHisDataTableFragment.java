/*
 * Shows a device's history as a grid with a time column and one column per channel of each node.
 * setDatas stores the records and the device, and draws at once if the view exists; otherwise
 * setViewData draws once the device is set. showTable groups the records by time and builds the
 * columns from the device's nodes. It then fills each cell from the first matching record, or "--"
 * if there is none.
 */
package com.norvotia.fbwormmonitor.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.norvotia.fbwormmonitor.R;
import com.norvotia.fbwormmonitor.adapter.StockListAdapter;
import com.norvotia.fbwormmonitor.base.BaseFragment;
import com.norvotia.fbwormmonitor.base.BasePresenter;
import com.norvotia.fbwormmonitor.bean.Device;
import com.norvotia.fbwormmonitor.bean.DeviceNode;
import com.norvotia.fbwormmonitor.bean.DeviceNodeHisData;
import com.norvotia.fbwormmonitor.view.PanelListView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * @Description : 设备历史数据表格，每行一个记录时间，每列一个节点的一个模拟量
 */
public class DeviceItemHisDataTableFragment extends BaseFragment {

    private PanelListView panelListView;
    private List<DeviceNodeHisData> hisDataList = new ArrayList<>();
    /**
     * Null until setDatas. showTable reads its nodes without a null check, so it runs only after
     * setDatas has set it.
     */
    private Device mDevice;

    @Override
    protected BasePresenter loadPresenter() {
        return null;
    }

    @Override
    public View setLayoutView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_device_hisdata_table, container, false);
    }

    @Override
    public void findViewById(View view) {
        panelListView = view.findViewById(R.id.panel_listview);
    }

    @Override
    public void setViewData(View view) {
        if (mDevice != null) {
            showTable();
        }
    }

    @Override
    public void setClickEvent(View view) {

    }

    /**
     * 刷新数据；视图建好之前只保存，建好后再显示
     */
    public void setDatas(List<DeviceNodeHisData> list, Device device, int interval, long second) {
        hisDataList.clear();
        hisDataList.addAll(list);
        mDevice = device;
        if (panelListView != null) {
            showTable();
        }
    }

    private void showTable() {
        //按记录时间分组，同一时间同一节点只保留一条
        LinkedHashMap<String, List<DeviceNodeHisData>> byDate = new LinkedHashMap<>();
        for (DeviceNodeHisData data : hisDataList) {
            if (!byDate.containsKey(data.getRecordTime())) {
                byDate.put(data.getRecordTime(), new ArrayList<>());
            }
            byDate.get(data.getRecordTime()).add(data);
        }
        //列标题：类型1温度和湿度，类型3湿度，类型2、4到8温度
        List<String> colTitles = new ArrayList<>();
        // colTitles, colNodeIds and colIsTem run in parallel, so index j in each list describes
        // the same column.
        List<Integer> colNodeIds = new ArrayList<>();
        List<Boolean> colIsTem = new ArrayList<>();
        for (DeviceNode node : mDevice.getTerms()) {
            boolean tem = node.getNodeType() == 1 || node.getNodeType() == 2 || node.getNodeType() >= 4 && node.getNodeType() <= 8;
            boolean hum = node.getNodeType() == 1 || node.getNodeType() == 3;
            if (tem) {
                colTitles.add(node.getTemName() + (TextUtils.isEmpty(node.getTemTag()) ? "" : "(" + node.getTemTag() + ")"));
                colNodeIds.add(node.getTermId());
                colIsTem.add(true);
            }
            if (hum) {
                colTitles.add(node.getHumName() + (TextUtils.isEmpty(node.getHumTag()) ? "" : "(" + node.getHumTag() + ")"));
                colNodeIds.add(node.getTermId());
                colIsTem.add(false);
            }
        }
        List<List<String>> cells = new ArrayList<>();
        // Each row is the time followed by one cell per column, giving colTitles.size()+1 entries,
        // the column count passed to the adapter. For example, nodes of type 1 and type 3 give
        // three value columns and four-cell rows.
        for (String date : byDate.keySet()) {
            List<String> row = new ArrayList<>();
            row.add(date);
            for (int j = 0; j < colTitles.size(); j++) {
                String value = "--";
                for (DeviceNodeHisData data : byDate.get(date)) {
                    // The first record of the node at this time fills the cell, and break ignores
                    // any later duplicate.
                    if (data.getNodeID() == colNodeIds.get(j)) {
                        value = colIsTem.get(j) ? data.getTemString() : data.getHumString();
                        break;
                    }
                }
                row.add(value);
            }
            cells.add(row);
        }

        // Old views are cleared before each redraw. With no rows, the list is hidden and a toast
        // shows the query_data_is_0 text.
        panelListView.removeAllViews();
        if (cells.size() > 0) {
            panelListView.setVisibility(View.VISIBLE);
            panelListView.setHeaderListData(colTitles.toArray(new String[0]));
            panelListView.setAdapter(new StockListAdapter(mActivity, cells, R.layout.item_hisdev, colTitles.size() + 1));
        } else {
            Toast.makeText(mActivity, getString(R.string.query_data_is_0), Toast.LENGTH_LONG).show();
            panelListView.setVisibility(View.GONE);
        }
    }
}
