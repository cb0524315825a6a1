/*
 * Lists phone numbers or email addresses as label/value rows and forwards taps on the value and on
 * the delete control to optional listeners, with the row's position and string. The type passed at
 * construction fixes the label for all rows.
 */
package com.norvotia.fbwormmonitor.adapter;

import android.content.Context;
import android.view.View;

import com.norvotia.fbwormmonitor.R;
import com.norvotia.fbwormmonitor.base.BaseRcvAdapter;
import com.norvotia.fbwormmonitor.base.BaseViewHolder;

import java.util.List;

public class DevicePhoneOrEmailAdapter extends BaseRcvAdapter<String> {

    private int type;
    private OnEditTextValueListener onEditTextValueListener;
    private OnDelListener onDelListener;

    public DevicePhoneOrEmailAdapter(Context context, List<String> mDatas, int type) {
        super(context, R.layout.item_text1_text2, mDatas);
        this.type = type;
    }

    public void setOnEditTextValueListener(OnEditTextValueListener onEditTextValueListener) {
        this.onEditTextValueListener = onEditTextValueListener;
    }

    public void setOnDelListener(OnDelListener onDelListener) {
        this.onDelListener = onDelListener;
    }

    @Override
    public void convert(BaseViewHolder holder, final int position, final String s) {
        // 手机号
        if (type == 1)
            holder.setText(R.id.tv_1, "手机号#" + (position + 1));
        else if (type == 2)
            holder.setText(R.id.tv_1, "邮箱#" + (position + 1));

        // The label set above uses a 1-based index, so position 0 reads "#1". For a type other
        // than 1 or 2 the label view is left as it was.
        holder.setText(R.id.tv_2, s);

        // Both handlers capture the position and string of this binding, and with no listener set
        // the tap does nothing.
        holder.getView(R.id.tv_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onEditTextValueListener != null)
                    onEditTextValueListener.textValue(position, s);
            }
        });

        holder.getView(R.id.tv_del).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onDelListener != null)
                    onDelListener.del(position, s);
            }
        });
    }

    public interface OnEditTextValueListener {
        void textValue(int pos, String value);
    }

    public interface OnDelListener {
        void del(int pos, String value);
    }
}
