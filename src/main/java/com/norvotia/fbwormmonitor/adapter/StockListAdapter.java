/*
 * Renders each row of a list as up to 97 text cells, filling them from a list of strings. Each
 * call to convert looks up all 97 cell views in the row's holder, shows only the first num of them
 * and hides the rest, so every row has the same column count however many strings it carries. The
 * column count is fixed when the adapter is built. Row creation and reuse belong to CommonAdapter,
 * which calls convert once per row being bound.
 */
package com.norvotia.fbwormmonitor.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.norvotia.fbwormmonitor.R;
import com.norvotia.fbwormmonitor.view.CommonAdapter;
import com.norvotia.fbwormmonitor.view.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Each item is one row, given as a List of strings in which index i fills column i.
 */
public class StockListAdapter extends CommonAdapter<List<String>> {


    /**
     * How many columns are shown per row, set once in the constructor. Values above 97 show all 97
     * cells, and zero or less hides every cell. Strings beyond this count in a row are never
     * displayed.
     */
    private int num;


    /**
     * The list and layout id are passed straight to CommonAdapter. The layout must contain views
     * tv_stock_1 through tv_stock_97 that are TextViews, or the lookups in convert fail.
     */
    public StockListAdapter(android.content.Context context, List<List<String>> stockDataInfos, int layoutId, int num) {
        super(context, stockDataInfos, layoutId);
        this.num = num;

    }

    /**
     * Called for each row being bound, with a holder that may be reused from an earlier row. Every
     * one of the 97 cells is given a visibility each time, and every visible cell gets its text,
     * so nothing carries over from a reused row.
     */
    @Override
    public void convert(ViewHolder h, final List<String> info, final int position, ArrayList<View> viewList) {

        // Cell view tv_stock_k goes into slot k - 1, which lets the loop below treat the columns
        // by index.
        TextView[] tvs = new TextView[97];
        tvs[0] = (TextView) h.getView(R.id.tv_stock_1);
        tvs[1] = (TextView) h.getView(R.id.tv_stock_2);
        tvs[2] = (TextView) h.getView(R.id.tv_stock_3);
        tvs[3] = (TextView) h.getView(R.id.tv_stock_4);
        tvs[4] = (TextView) h.getView(R.id.tv_stock_5);
        tvs[5] = (TextView) h.getView(R.id.tv_stock_6);
        tvs[6] = (TextView) h.getView(R.id.tv_stock_7);
        tvs[7] = (TextView) h.getView(R.id.tv_stock_8);
        tvs[8] = (TextView) h.getView(R.id.tv_stock_9);
        tvs[9] = (TextView) h.getView(R.id.tv_stock_10);
        tvs[10] = (TextView) h.getView(R.id.tv_stock_11);
        tvs[11] = (TextView) h.getView(R.id.tv_stock_12);
        tvs[12] = (TextView) h.getView(R.id.tv_stock_13);
        tvs[13] = (TextView) h.getView(R.id.tv_stock_14);
        tvs[14] = (TextView) h.getView(R.id.tv_stock_15);
        tvs[15] = (TextView) h.getView(R.id.tv_stock_16);
        tvs[16] = (TextView) h.getView(R.id.tv_stock_17);
        tvs[17] = (TextView) h.getView(R.id.tv_stock_18);
        tvs[18] = (TextView) h.getView(R.id.tv_stock_19);
        tvs[19] = (TextView) h.getView(R.id.tv_stock_20);
        tvs[20] = (TextView) h.getView(R.id.tv_stock_21);
        tvs[21] = (TextView) h.getView(R.id.tv_stock_22);
        tvs[22] = (TextView) h.getView(R.id.tv_stock_23);
        tvs[23] = (TextView) h.getView(R.id.tv_stock_24);
        tvs[24] = (TextView) h.getView(R.id.tv_stock_25);
        tvs[25] = (TextView) h.getView(R.id.tv_stock_26);
        tvs[26] = (TextView) h.getView(R.id.tv_stock_27);
        tvs[27] = (TextView) h.getView(R.id.tv_stock_28);
        tvs[28] = (TextView) h.getView(R.id.tv_stock_29);
        tvs[29] = (TextView) h.getView(R.id.tv_stock_30);
        tvs[30] = (TextView) h.getView(R.id.tv_stock_31);
        tvs[31] = (TextView) h.getView(R.id.tv_stock_32);
        tvs[32] = (TextView) h.getView(R.id.tv_stock_33);
        tvs[33] = (TextView) h.getView(R.id.tv_stock_34);
        tvs[34] = (TextView) h.getView(R.id.tv_stock_35);
        tvs[35] = (TextView) h.getView(R.id.tv_stock_36);
        tvs[36] = (TextView) h.getView(R.id.tv_stock_37);
        tvs[37] = (TextView) h.getView(R.id.tv_stock_38);
        tvs[38] = (TextView) h.getView(R.id.tv_stock_39);
        tvs[39] = (TextView) h.getView(R.id.tv_stock_40);
        tvs[40] = (TextView) h.getView(R.id.tv_stock_41);
        tvs[41] = (TextView) h.getView(R.id.tv_stock_42);
        tvs[42] = (TextView) h.getView(R.id.tv_stock_43);
        tvs[43] = (TextView) h.getView(R.id.tv_stock_44);
        tvs[44] = (TextView) h.getView(R.id.tv_stock_45);
        tvs[45] = (TextView) h.getView(R.id.tv_stock_46);
        tvs[46] = (TextView) h.getView(R.id.tv_stock_47);
        tvs[47] = (TextView) h.getView(R.id.tv_stock_48);
        tvs[48] = (TextView) h.getView(R.id.tv_stock_49);
        tvs[49] = (TextView) h.getView(R.id.tv_stock_50);
        tvs[50] = (TextView) h.getView(R.id.tv_stock_51);
        tvs[51] = (TextView) h.getView(R.id.tv_stock_52);
        tvs[52] = (TextView) h.getView(R.id.tv_stock_53);
        tvs[53] = (TextView) h.getView(R.id.tv_stock_54);
        tvs[54] = (TextView) h.getView(R.id.tv_stock_55);
        tvs[55] = (TextView) h.getView(R.id.tv_stock_56);
        tvs[56] = (TextView) h.getView(R.id.tv_stock_57);
        tvs[57] = (TextView) h.getView(R.id.tv_stock_58);
        tvs[58] = (TextView) h.getView(R.id.tv_stock_59);
        tvs[59] = (TextView) h.getView(R.id.tv_stock_60);
        tvs[60] = (TextView) h.getView(R.id.tv_stock_61);
        tvs[61] = (TextView) h.getView(R.id.tv_stock_62);
        tvs[62] = (TextView) h.getView(R.id.tv_stock_63);
        tvs[63] = (TextView) h.getView(R.id.tv_stock_64);
        tvs[64] = (TextView) h.getView(R.id.tv_stock_65);
        tvs[65] = (TextView) h.getView(R.id.tv_stock_66);
        tvs[66] = (TextView) h.getView(R.id.tv_stock_67);
        tvs[67] = (TextView) h.getView(R.id.tv_stock_68);
        tvs[68] = (TextView) h.getView(R.id.tv_stock_69);
        tvs[69] = (TextView) h.getView(R.id.tv_stock_70);
        tvs[70] = (TextView) h.getView(R.id.tv_stock_71);
        tvs[71] = (TextView) h.getView(R.id.tv_stock_72);
        tvs[72] = (TextView) h.getView(R.id.tv_stock_73);
        tvs[73] = (TextView) h.getView(R.id.tv_stock_74);
        tvs[74] = (TextView) h.getView(R.id.tv_stock_75);
        tvs[75] = (TextView) h.getView(R.id.tv_stock_76);
        tvs[76] = (TextView) h.getView(R.id.tv_stock_77);
        tvs[77] = (TextView) h.getView(R.id.tv_stock_78);
        tvs[78] = (TextView) h.getView(R.id.tv_stock_79);
        tvs[79] = (TextView) h.getView(R.id.tv_stock_80);
        tvs[80] = (TextView) h.getView(R.id.tv_stock_81);
        tvs[81] = (TextView) h.getView(R.id.tv_stock_82);
        tvs[82] = (TextView) h.getView(R.id.tv_stock_83);
        tvs[83] = (TextView) h.getView(R.id.tv_stock_84);
        tvs[84] = (TextView) h.getView(R.id.tv_stock_85);
        tvs[85] = (TextView) h.getView(R.id.tv_stock_86);
        tvs[86] = (TextView) h.getView(R.id.tv_stock_87);
        tvs[87] = (TextView) h.getView(R.id.tv_stock_88);
        tvs[88] = (TextView) h.getView(R.id.tv_stock_89);
        tvs[89] = (TextView) h.getView(R.id.tv_stock_90);
        tvs[90] = (TextView) h.getView(R.id.tv_stock_91);
        tvs[91] = (TextView) h.getView(R.id.tv_stock_92);
        tvs[92] = (TextView) h.getView(R.id.tv_stock_93);
        tvs[93] = (TextView) h.getView(R.id.tv_stock_94);
        tvs[94] = (TextView) h.getView(R.id.tv_stock_95);
        tvs[95] = (TextView) h.getView(R.id.tv_stock_96);
        tvs[96] = (TextView) h.getView(R.id.tv_stock_97);
        // For example, with num 4 and a row of 6 strings, cells 0 to 3 are shown with the first
        // four strings and cells 4 to 96 are hidden, so strings 5 and 6 are dropped.
        for (int i = 0; i < tvs.length; i++) {
            // The visible cells are always the leading ones, so columns fill left to right in
            // layout order.
            if (i < num) {
                tvs[i].setVisibility(View.VISIBLE);
                // When info is shorter than num, the extra visible cells are set to empty text.
                // For example, num 5 with 3 strings leaves cells 4 and 5 empty.
                if (i < info.size()) {
                    tvs[i].setText(info.get(i));
                } else {
                    tvs[i].setText("");
                }
            } else {
                // GONE rather than INVISIBLE, so hidden cells take no space and the shown columns
                // are laid out as if the rest did not exist.
                tvs[i].setVisibility(View.GONE);
            }
        }
    }


}
