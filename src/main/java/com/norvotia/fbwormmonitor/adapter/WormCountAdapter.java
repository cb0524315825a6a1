/*
 * Binds each name-and-count entry of the list into one text row of the item_text layout.
 */
package com.norvotia.fbwormmonitor.adapter;

import android.content.Context;

import com.norvotia.fbwormmonitor.R;
import com.norvotia.fbwormmonitor.base.BaseRcvAdapter;
import com.norvotia.fbwormmonitor.base.BaseViewHolder;
import com.norvotia.fbwormmonitor.bean.WormNameCountBean;

import java.util.List;

public class WormCountAdapter extends BaseRcvAdapter<WormNameCountBean> {

    public WormCountAdapter(Context context, List<WormNameCountBean> list) {
        super(context, R.layout.item_text, list);
    }

    @Override
    public void convert(BaseViewHolder holder, int position, WormNameCountBean worm_name_count_bean) {

        // Joins name and count with full-width punctuation, so a bean with name "A" and num 3
        // shows "A： 3个；".
        holder.setText(R.id.tv_1, worm_name_count_bean.getName() + "： " + worm_name_count_bean.getNum() + "个；");

    }
}
