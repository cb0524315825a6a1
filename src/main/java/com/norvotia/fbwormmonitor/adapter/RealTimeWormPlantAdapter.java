/*
 * Binds real-time worm report rows. Each row shows a capture time, an optional selection checkbox
 * for print mode, and an image loaded by Glide with rounded corners and a loading placeholder.
 * When the image arrives, the analysis coordinates from the bean's JSON are drawn as red boxes
 * with labels onto a copy of the bitmap. That annotated copy is stored back on the bean, while the
 * row shows the plain image. Toggling print mode or a checkbox rebinds all rows.
 */
package com.norvotia.fbwormmonitor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norvotia.fbwormmonitor.R;
import com.norvotia.fbwormmonitor.base.BaseRcvAdapter;
import com.norvotia.fbwormmonitor.base.BaseViewHolder;
import com.norvotia.fbwormmonitor.bean.RealTimeWormReportBean;
import com.norvotia.fbwormmonitor.bean.WormAnalyseCoord;
import com.norvotia.fbwormmonitor.util.SystemUtil;

import java.util.ArrayList;
import java.util.List;

public class RealTimeWormPlantAdapter extends BaseRcvAdapter<RealTimeWormReportBean> {

    private OnSelectListener onSelectListener;
    private ImageView selectedImg;
    /**
     * One Gson instance serves every image callback.
     */
    Gson gson = new Gson();
    RequestOptions options;
    RoundedCorners roundedCorners;
    private boolean isPrintShow;

    public RealTimeWormPlantAdapter(Context context, List<RealTimeWormReportBean> mList) {
        super(context, R.layout.item_realtime_wormreport, mList);
        // RoundedCorners takes its radius in pixels, so corners are 12 px whatever the screen
        // density.
        roundedCorners = new RoundedCorners(12);
        options = RequestOptions.bitmapTransform(roundedCorners);
        options.placeholder(R.drawable.icon_img_loading);
        options.error(R.drawable.icon_img_loading);
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    public void setPrintShow(boolean printShow) {
        isPrintShow = printShow;
        // Rebinds every row so each checkbox's visibility follows the new mode.
        notifyDataSetChanged();
    }

    public boolean isPrintShow() {
        return isPrintShow;
    }

    @Override
    public void convert(BaseViewHolder holder, int position, RealTimeWormReportBean realTimeWormReportBean) {
        final View reportImg = holder.getView(R.id.img_worm_report);
        // The bean is stored as a tag so the async callbacks can tell whether this view has since
        // been recycled for another bean.
        reportImg.setTag(R.id.img_worm_report, realTimeWormReportBean);
        Glide.with(context)
                .load(realTimeWormReportBean.getImagesUrl())
                .apply(options)
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable drawable, Transition<? super Drawable> transition) {
                        // Compared by identity: a late load for a recycled view does not overwrite
                        // the newer row's image, though the bean still gets its bitmap.
                        if (reportImg.getTag(R.id.img_worm_report) == realTimeWormReportBean)
                            holder.setImageDrawable(R.id.img_worm_report, drawable);
                        List<WormAnalyseCoord> list = new ArrayList<>();
                        list.clear();
                        // Boxes are parsed only when coordinates exist and isAnalyse is 2;
                        // otherwise the stored bitmap is an unmarked copy.
                        if ((realTimeWormReportBean.getAnalyseCoord() != null) && (realTimeWormReportBean.getIsAnalyse() == 2))
                            list.addAll(gson.fromJson(realTimeWormReportBean.getAnalyseCoord(), new TypeToken<List<WormAnalyseCoord>>() {
                            }.getType()));
                        // Casts to BitmapDrawable, so the loaded drawable must be one; the
                        // annotated copy goes only to the bean, not onto the screen.
                        realTimeWormReportBean.setBitmap(drawRectangles(((BitmapDrawable) drawable).getBitmap(), list));
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        if (reportImg.getTag(R.id.img_worm_report) == realTimeWormReportBean)
                            holder.setImageDrawable(R.id.img_worm_report, errorDrawable);
                        // On failure the bean gets the error drawable's bitmap, which requires the
                        // error drawable to be a BitmapDrawable.
                        realTimeWormReportBean.setBitmap(((BitmapDrawable) errorDrawable).getBitmap());

                    }
                });



        holder.setText(R.id.tv_report_time, realTimeWormReportBean.getCreateTime());
        holder.setVisible(R.id.img_checkbox, isPrintShow);
        selectedImg = (ImageView) holder.getView(R.id.img_checkbox);
        selectedImg.setSelected(realTimeWormReportBean.isSelect());
        selectedImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSelectListener != null) {
                    // The new state is the inverse of the bean's flag, written back to the bean
                    // before the listener is told.
                    selectedImg.setSelected(!realTimeWormReportBean.isSelect());
                    realTimeWormReportBean.setSelected(selectedImg.isSelected());
                    onSelectListener.select(position, realTimeWormReportBean);
                    notifyDataSetChanged();
                }
            }
        });

    }

    /**
     * Copies to a mutable ARGB_8888 bitmap because a Canvas needs a mutable target; the source
     * bitmap is left untouched.
     */
    private android.graphics.Bitmap drawRectangles(Bitmap bitmap, List<WormAnalyseCoord> list) {
        Bitmap mutableBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(mutableBitmap);

        Paint paint = new Paint();

        TextPaint textPaint = new TextPaint();

        for (int i = 0; i < list.size(); i++) {
            // Each coordinate is multiplied by the record's natural size. Example: x 0.25 with
            // natural width 800 gives a left edge of 200 px.
            int x = (int) (list.get(i).getX() * list.get(i).getNaturalWidth());
            int y = (int) (list.get(i).getY() * list.get(i).getNaturalHeight());
            int ex = (int) (list.get(i).getEx() * list.get(i).getNaturalWidth());
            int ey = (int) (list.get(i).getEy() * list.get(i).getNaturalHeight());

            // 将框绘制到Canvas上
            paint.setColor(Color.RED);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(SystemUtil.dip2px(1));
            canvas.drawRect(x, y, ex, ey, paint);

            // 设置文字内容和位置
            textPaint.setTextSize(SystemUtil.dip2px(10));
            textPaint.setColor(Color.RED);
            textPaint.measureText(list.get(i).getName());
            // The label starts at the box's left edge with its baseline 2 dp above the top edge.
            canvas.drawText(list.get(i).getName(), x, y - SystemUtil.dip2px(2), textPaint);
        }
        return mutableBitmap;

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public interface OnSelectListener {
        void select(int position, RealTimeWormReportBean bean);
    }

}
