/*
 * Shows a non-focusable popup that lists GroupBean items from the map group layout and reports
 * choices through two listeners. The constructor inflates the layout and runs initUI, which binds
 * the adapter to mDatas; setDatas refills that list in place. A row tap closes the popup and
 * reports the item and its position, while the confirm button reports every item whose isSelect()
 * is true and leaves the popup open.
 */
package com.norvotia.fbwormmonitor.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norvotia.fbwormmonitor.R;
import com.norvotia.fbwormmonitor.adapter.GroupPopListAdapter;
import com.norvotia.fbwormmonitor.base.BaseRcvAdapter;
import com.norvotia.fbwormmonitor.bean.GroupBean;
import com.norvotia.fbwormmonitor.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class MapGroupItemPopup extends PopupWindow {

    /**
     * Pixel margin that show leaves between the popup's right edge and the right side of the
     * screen.
     */
    protected final int LIST_PADDING = 10;
    private Rect mRect = new Rect();
    private final int[] mLocation = new int[2];
    private boolean mIsDirty;
    private int popupGravity = Gravity.NO_GRAVITY;
    private OnItemOnClickListener mItemOnClickListener;

    private int mScreenHeight;
    private int mScreenWidth;

    private Context mContext;

    private RecyclerView mListView;

    private List<GroupBean> mDatas = new ArrayList<>();
    /**
     * Result of the last confirm tap; the listener receives this very list, so its contents change
     * on the next confirm or setDatas.
     */
    private List<GroupBean> msDatas = new ArrayList<>();
    private GroupPopListAdapter mAdapter;
    private TextView sureBtn;
    private boolean isShowSureBtn;

    public MapGroupItemPopup(Context mContext, int width, int height) {
        this.mContext = mContext;
        setFocusable(false);
        setTouchable(true);
        setOutsideTouchable(true);
        mScreenWidth = Utils.getScreenWidth(mContext);
        mScreenHeight = Utils.getScreenHeight(mContext);

        setWidth(width);
        setHeight(height);


        // An empty background drawable is set because PopupWindow on older Android releases
        // dismisses on outside touches only when it has a background.
        setBackgroundDrawable(new BitmapDrawable());
        View view = LayoutInflater.from(this.mContext).inflate(R.layout.popup_map_group_item_list, null);
        setContentView(view);

        initUI();
    }

    public MapGroupItemPopup(Context mContext) {
        this(mContext, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public boolean isShowSureBtn() {
        return isShowSureBtn;
    }

    /**
     * Toggles the confirm button and hands the same flag to the adapter's setPrintShow.
     */
    public void setShowSureBtn(boolean showSureBtn) {
        isShowSureBtn = showSureBtn;
        sureBtn.setVisibility(isShowSureBtn? View.VISIBLE:View.GONE);
        mAdapter.setPrintShow(isShowSureBtn);
    }

    private void initUI() {

        mListView = (RecyclerView) getContentView().findViewById(R.id.pop_list);
        mListView.setLayoutManager(new LinearLayoutManager(mContext));
        // The adapter gets mDatas itself, so setDatas must change this list in place for the rows
        // to update.
        mAdapter = new GroupPopListAdapter(mContext, mDatas);
        mListView.setAdapter(mAdapter);

        sureBtn = (TextView) getContentView().findViewById(R.id.tv_sure);
        mAdapter.setOnItemClickListener(new BaseRcvAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Without an item listener a row tap does nothing, and the popup stays open.
                if (mItemOnClickListener != null) {
                    dismiss();
                    mItemOnClickListener.onItemClick(mDatas.get(position), position);
                }
            }
        });

        mAdapter.setOnSelectListener(new GroupPopListAdapter.OnSelectListener() {
            @Override
            public void select(int position, GroupBean item) {
            }
        });

        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: rows A (selected), B, C (selected) send [A, C] to the listener; the
                // popup is not dismissed here, so it stays open after confirming.
                msDatas.clear();
                if (onSelectedDataListener != null){
                    for (int i = 0; i <mDatas.size() ; i++) {
                        if (mDatas.get(i).isSelect()){
                            msDatas.add(mDatas.get(i));
                        }
                    }
                    onSelectedDataListener.onSelectedData(msDatas);
                }
            }
        });
    }

    public void setDatas(List<GroupBean> datas) {

        // A null argument makes addAll throw a NullPointerException; an empty list clears all
        // rows.
        msDatas.clear();
        mDatas.clear();
        mDatas.addAll(datas);
        mAdapter.notifyDataSetChanged();
    }

    public void show(View anchor) {
        anchor.getLocationOnScreen(mLocation);
        mRect.set(mLocation[0], mLocation[1], mLocation[0] + anchor.getWidth(), mLocation[1] + anchor.getHeight());
        // NO_GRAVITY makes the offsets relative to the screen's top-left, so the popup's top meets
        // the anchor's bottom; with screen width 1080 and a fixed width 400, x = 1080 - 10 - 400 =
        // 670.
        showAtLocation(anchor, popupGravity, (mScreenWidth - LIST_PADDING - getWidth()), mRect.bottom);
    }

    /*showDown For View*/
    public void showDownForView(View anchorView) {
        anchorView.getLocationOnScreen(mLocation);
        anchorView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        anchorView.getMeasuredWidth();
        anchorView.getMeasuredHeight();
        // Drops the popup below the anchor, lined up with its left edge.
        showAsDropDown(anchorView);
    }

    public void setItemOnClickListener(OnItemOnClickListener listener) {
        mItemOnClickListener = listener;
    }

    public interface OnItemOnClickListener {
        void onItemClick(GroupBean data, int position);
    }

    private OnSelectedDataListener onSelectedDataListener;

    public void setOnSelectedDataListener(OnSelectedDataListener mSelectDataLister) {
        this.onSelectedDataListener = mSelectDataLister;
    }

    public interface OnSelectedDataListener {
        void onSelectedData(List<GroupBean> data);
    }
}
