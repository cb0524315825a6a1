/*
 * Binds history records to table rows that show a fixed group name, the record value split into
 * lines, and its creation time. Tapping the value opens a full-width dialog with the same text.
 * Tapping the check image flips the record's selected flag on the bean, reports it through
 * OnSelectListener, and rebinds every row. Selection state lives in the beans, so it survives
 * scrolling and rebinding.
 */
package com.norvotia.fbwormmonitor.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvotia.fbwormmonitor.R;
import com.norvotia.fbwormmonitor.base.BaseRcvAdapter;
import com.norvotia.fbwormmonitor.base.BaseViewHolder;
import com.norvotia.fbwormmonitor.bean.WormDeviceReportHisDataBean;

import java.util.List;

public class WormDeviceHisDataAdapter extends BaseRcvAdapter<WormDeviceReportHisDataBean> {
    private String groupName;
    private TextView tv_content;
    /**
     * Keeps the last content dialog so showContentDialog can refuse to open a second one while it
     * is still showing.
     */
    private Dialog mDialog;
    private ImageView selectedImg;
    private WormDeviceHisDataAdapter.OnSelectListener onSelectListener;
    public interface OnSelectListener {
        /**
         * Receives the row's adapter position after the bean's selected flag has already been
         * flipped and saved.
         */
        void select(int position, WormDeviceReportHisDataBean wormDeviceReportHisDataBean);
    }

    public WormDeviceHisDataAdapter(Context context, List<WormDeviceReportHisDataBean> list, String groupName) {
        super(context, R.layout.item_device_worm_historydata_table, list);
        this.groupName = groupName;
    }

    public void setOnSelectListener(OnSelectListener onSelectListener){
        this.onSelectListener = onSelectListener;
    }

    @Override
    public void convert(BaseViewHolder holder, final int position,  final WormDeviceReportHisDataBean wormDeviceReportHisDataBean) {

        holder.setText(R.id.tv_area_value, groupName);

        // String.replace treats "|" literally, not as a regex, so "a|b" shows as two lines; the
        // dialog reuses this same text.
        final String s = wormDeviceReportHisDataBean.getValue().replace("|", "\n");
        holder.setText(R.id.tv_content_value, s);

        holder.setText(R.id.tv_date, wormDeviceReportHisDataBean.getCreateTime());

        tv_content = holder.getView(R.id.tv_content_value);
        tv_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showContentDialog(s);
            }
        });

        selectedImg = holder.getView(R.id.img_selected);
        // Restores the image state from the bean on every bind, because recycled row views keep
        // whatever state the previous row left.
        selectedImg.setSelected(wormDeviceReportHisDataBean.isSelect());
        selectedImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps do nothing until a listener is set. Otherwise the new state is the bean's
                // state inverted, written back to the bean and reported, and notifyDataSetChanged
                // rebinds all rows from their beans.
                if(onSelectListener != null){
                    selectedImg.setSelected(!wormDeviceReportHisDataBean.isSelect());
                    wormDeviceReportHisDataBean.setSelected(selectedImg.isSelected());
                    onSelectListener.select(position, wormDeviceReportHisDataBean);
                    notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Shows an untitled dialog with the given text; back presses and outside taps do not close it,
     * only the close image does.
     */
    public void showContentDialog(String text) {
        if (mDialog != null && mDialog.isShowing()) return;
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_layout_worm_content, null);
        TextView tv_dialog_text = view.findViewById(R.id.tv_dialog_text);
        tv_dialog_text.setText(text);
        ImageView img_dialog_closed = view.findViewById(R.id.img_dialog_closed);
        img_dialog_closed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDialog.isShowing()) mDialog.dismiss();
            }
        });
        mDialog.setContentView(view);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = mDialog.getWindow();
        window.setWindowAnimations(R.style.myDialogAnim);
        // Starts from the window's current attributes so only width and height change, and applies
        // them after show.
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mDialog.show();
        window.setAttributes(layoutParams);
        mDialog.setCancelable(false);
    }
}
