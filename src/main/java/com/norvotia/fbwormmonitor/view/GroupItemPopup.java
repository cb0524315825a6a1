/*
 * Shows a non-focusable popup that lists GroupBean items in a RecyclerView and reports choices
 * through two listeners. The constructor inflates the layout and runs initUI, which binds the
 * adapter to mDatas; setDatas later refills that same list in place. A row tap closes the popup
 * and reports that item, while the confirm button gathers every item whose isSelect() is true,
 * reports them and closes.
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

public class GroupItemPopup extends PopupWindow {

    /**
     * Gap in pixels that show keeps between the popup's right edge and the screen's right edge.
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
     * Holds the items picked at the last confirm tap; this same list goes to the selection
     * listener, so it changes on the next confirm or setDatas.
     */
    private List<GroupBean> msDatas = new ArrayList<>();
    private GroupPopListAdapter mAdapter;
    private TextView sureBtn;
    private boolean isShowSureBtn;

    public GroupItemPopup(Context mContext, int width, int height) {
        this.mContext = mContext;
        setFocusable(false);
        setTouchable(true);
        setOutsideTouchable(true);
        mScreenWidth = Utils.getScreenWidth(mContext);
        mScreenHeight = Utils.getScreenHeight(mContext);

        setWidth(width);
        setHeight(height);


        // PopupWindow needs a background for outside touches to dismiss it on older Android
        // releases, hence the empty drawable.
        setBackgroundDrawable(new BitmapDrawable());
        View view = LayoutInflater.from(this.mContext).inflate(R.layout.popup_group_item_list, null);
        setContentView(view);

        initUI();
    }

    public GroupItemPopup(Context mContext) {
        this(mContext, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public boolean isShowSureBtn() {
        return isShowSureBtn;
    }

    /**
     * Shows or hides the confirm button and passes the same flag to the adapter through
     * setPrintShow.
     */
    public void setShowSureBtn(boolean showSureBtn) {
        isShowSureBtn = showSureBtn;
        sureBtn.setVisibility(isShowSureBtn? View.VISIBLE:View.GONE);
        mAdapter.setPrintShow(isShowSureBtn);
    }

    private void initUI() {

        mListView = (RecyclerView) getContentView().findViewById(R.id.pop_list);
        mListView.setLayoutManager(new LinearLayoutManager(mContext));
        // The adapter is built on mDatas itself, which is why setDatas mutates that list instead
        // of assigning a new one.
        mAdapter = new GroupPopListAdapter(mContext, mDatas);
        mListView.setAdapter(mAdapter);

        sureBtn = (TextView) getContentView().findViewById(R.id.tv_sure);
        mAdapter.setOnItemClickListener(new BaseRcvAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // With no item listener set, a row tap neither closes the popup nor reports
                // anything.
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
                // Example: rows A (selected), B, C (selected) give the listener [A, C]; with no
                // listener set the list stays empty and the popup still closes.
                msDatas.clear();
                if (onSelectedDataListener != null){
                    for (int i = 0; i <mDatas.size() ; i++) {
                        if (mDatas.get(i).isSelect()){
                            msDatas.add(mDatas.get(i));
                        }
                    }
                    onSelectedDataListener.onSelectedData(msDatas);
                }
                dismiss();
            }
        });
    }

    public void setDatas(List<GroupBean> datas) {

        // A null list makes addAll throw a NullPointerException; an empty list leaves the popup
        // with no rows.
        msDatas.clear();
        mDatas.clear();
        mDatas.addAll(datas);
        mAdapter.notifyDataSetChanged();
    }

    public void show(View anchor) {
        anchor.getLocationOnScreen(mLocation);
        mRect.set(mLocation[0], mLocation[1], mLocation[0] + anchor.getWidth(), mLocation[1] + anchor.getHeight());
        // With NO_GRAVITY the offsets count from the screen's top-left, so the top sits at the
        // anchor's bottom; e.g. screen width 1080 and a fixed width 400 give x = 1080 - 10 - 400 =
        // 670.
        showAtLocation(anchor, popupGravity, (mScreenWidth - LIST_PADDING - getWidth()), mRect.bottom);
    }

    /*showDown For View*/
    public void showDownForView(View anchorView) {
        anchorView.getLocationOnScreen(mLocation);
        anchorView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        anchorView.getMeasuredWidth();
        anchorView.getMeasuredHeight();
        // Shows the popup just below the anchor, aligned with its left edge.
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
