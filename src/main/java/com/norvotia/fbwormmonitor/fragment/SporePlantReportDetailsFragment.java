/*
 * Shows one plant report: its times, analyst, remarks, an analysis hint and a remotely loaded
 * image with labelled boxes drawn on it, and exports the same content to a PDF. getInstance hands
 * over the report both directly and as JSON arguments, and setViewData fills the views and starts
 * the image load. When the load succeeds, drawRectangles annotates a copy of the image and caches
 * it in the bitmap field, which the image dialog and the PDF export both read. The download button
 * turns that cached bitmap into an iText Image held in the image field, then opens the system
 * create-document picker. The picker result reaches alterDocument and downLoadPdf, so the bitmap
 * must be loaded before export and the image field set before the picker returns.
 */
package com.norvotia.fbwormmonitor.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.itextpdf.io.image.ImageData;
import com.itextpdf.io.image.ImageDataFactory;
import com.itextpdf.kernel.PdfException;
import com.itextpdf.kernel.colors.DeviceRgb;
import com.itextpdf.kernel.font.PdfFont;
import com.itextpdf.kernel.font.PdfFontFactory;
import com.itextpdf.kernel.geom.PageSize;
import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.kernel.pdf.PdfWriter;
import com.itextpdf.layout.Document;
import com.itextpdf.layout.element.Image;
import com.itextpdf.layout.element.Paragraph;
import com.itextpdf.layout.property.TextAlignment;
import com.itextpdf.layout.property.UnitValue;
import com.norvotia.fbwormmonitor.R;
import com.norvotia.fbwormmonitor.adapter.WormCountAdapter;
import com.norvotia.fbwormmonitor.app.WormApplication;
import com.norvotia.fbwormmonitor.base.BaseFragment;
import com.norvotia.fbwormmonitor.base.BasePresenter;
import com.norvotia.fbwormmonitor.bean.WormAnalyseCoord;
import com.norvotia.fbwormmonitor.bean.WormNameCountBean;
import com.norvotia.fbwormmonitor.bean.WormPlantReportBean;
import com.norvotia.fbwormmonitor.util.DateUtil;
import com.norvotia.fbwormmonitor.util.SystemUtil;
import com.norvotia.fbwormmonitor.util.ToastUtil;
import com.norvotia.fbwormmonitor.util.Utils;
import com.norvotia.fbwormmonitor.view.MyImageDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragment for a single report; it has no presenter and keeps its state in the fields below,
 * written by async Glide callbacks and read by later click and result callbacks.
 */
public class SporePlantReportDetailsFragment extends BaseFragment {
    private static final int FILE_REQUEST_CODE = -2;
    private static final String ARG_REPORT_BEAN = "report_bean";
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * PDF image built in the download callback and read later, when the picker or permission
     * result arrives, because those callbacks cannot receive it as an argument.
     */
    Image image;

    private static String[] PERMISSIONS_STORAGE = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};
    private ImageView img_worm_report;
    private RecyclerView recyclerView;
    private WormCountAdapter wormCountAdapter;
    private WormPlantReportBean mWormPlantReportBean;
    private TextView tv_sampling_time;
    private TextView tv_analyse_time;
    private TextView tv_analyse_person;
    private TextView tv_remarks;
    private Button btn_downLoad;
    private TextView tv_hint;

    /**
     * Latest displayed image: the annotated copy after a successful load, the error drawable's
     * bitmap after a failed one, and null until either callback runs.
     */
    Bitmap bitmap;
    boolean isLoadDown = true;

    @Override
    protected BasePresenter loadPresenter() {
        return null;
    }

    @Override
    public View setLayoutView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_details_wormreport, container, false);
    }

    @Override
    public void findViewById(View view) {
        img_worm_report = view.findViewById(R.id.img_worm_report);
        img_worm_report.setDrawingCacheEnabled(true);
        tv_hint = view.findViewById(R.id.tv_hint);
        recyclerView = view.findViewById(R.id.recycle_worm_count);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        // The adapter gets this fragment's list by reference, so clearing wormNameCountBeans in
        // setViewData changes what the RecyclerView shows.
        wormCountAdapter = new WormCountAdapter(mActivity, wormNameCountBeans);
        recyclerView.setAdapter(wormCountAdapter);
        tv_sampling_time = view.findViewById(R.id.tv_sampling_time);
        tv_analyse_time = view.findViewById(R.id.tv_analyse_time);
        tv_analyse_person = view.findViewById(R.id.tv_analyse_person);
        tv_remarks = view.findViewById(R.id.tv_remarks);
        btn_downLoad = view.findViewById(R.id.btn_download);
    }
    /**
     * Crops to fill, then rounds corners with a 12 px radius; the placeholder and error drawables
     * are added to this object in setViewData.
     */
    RequestOptions options =new RequestOptions().
            transform(new MultiTransformation(new CenterCrop(), new RoundedCorners(12)
            ));
    @Override
    public void setViewData(View view) {
        // After the fragment is recreated, the directly assigned field is gone, so the report is
        // rebuilt from the JSON copy that getInstance put in the arguments.
        if (mWormPlantReportBean == null && getArguments() != null) {
            mWormPlantReportBean = new Gson().fromJson(getArguments().getString(ARG_REPORT_BEAN), WormPlantReportBean.class);
        }
        options.placeholder(R.drawable.icon_img_loading);//加载中显示的图片；
        options.error(R.drawable.icon_img_loading);//加载失败的图片；

        tv_sampling_time.setText("采样时间：" + mWormPlantReportBean.getCreateTime());
        tv_analyse_time.setText("分析时间：" + (TextUtils.isEmpty(mWormPlantReportBean.getVerifyTime()) ? "" : mWormPlantReportBean.getVerifyTime()));
        tv_analyse_person.setText("分析员：" + (TextUtils.isEmpty(mWormPlantReportBean.getAnalyst()) ? "" : mWormPlantReportBean.getAnalyst()));
        tv_remarks.setText("备注：" + (TextUtils.isEmpty(mWormPlantReportBean.getRemark()) ? "" : mWormPlantReportBean.getRemark()));
        // Empties the list shared with wormCountAdapter before the report is shown.
        wormNameCountBeans.clear();
        // Any isAnalyse value other than 2 shows the "not analysed" hint; the same test decides
        // the status line in the PDF.
        if (mWormPlantReportBean.getIsAnalyse() != 2) {
            tv_hint.setVisibility(View.VISIBLE);
            tv_hint.setText("尚未分析");
        } else {
            tv_hint.setVisibility(View.GONE);
            tv_hint.setText("");
        }
        // Loads through the application context into a plain target, so the result is handled in
        // code (annotated and cached) instead of being bound straight to the ImageView.
        Glide.with(WormApplication.getmContext()).load(mWormPlantReportBean.getImagesUrl()).apply(new RequestOptions().error(R.drawable.icon_img_loading)).into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                // Casts to BitmapDrawable, so the loaded resource must be a bitmap-backed
                // drawable.
                bitmap = ((BitmapDrawable) resource).getBitmap();
                // Draws every coordinate in wormAnalyseCoords onto a copy; drawRectangles also
                // stores the copy in bitmap and shows it.
                drawRectangles(bitmap, wormAnalyseCoords);
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                // On failure the error icon's bitmap becomes the cached image, so the dialog and
                // the PDF show that icon.
                bitmap = ((BitmapDrawable) errorDrawable).getBitmap();
            }
        });
    }

    private List<WormNameCountBean> wormNameCountBeans = new ArrayList<>();
    private List<WormAnalyseCoord> wormAnalyseCoords = new ArrayList<>();

    @Override
    public void setClickEvent(View view) {
        img_worm_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes whatever bitmap holds at tap time, so the dialog shows the annotated copy
                // once the load has finished.
                myImageDialog = new MyImageDialog(mActivity, R.style.dialogWindowAnim, 0, -300, bitmap);
                myImageDialog.show();
            }
        });

        btn_downLoad.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isLoadDown = true;
                // Reloads the same URL only to get a callback; both branches below read the cached
                // bitmap field, not the delivered resource.
                Glide.with(WormApplication.getmContext())
                        .load(mWormPlantReportBean.getImagesUrl())
                        .into(new SimpleTarget<Drawable>() {

                            @Override
                            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                // Encodes the cached bitmap (with boxes, if they were drawn) as
                                // JPEG at quality 100 so iText can read it from bytes.
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                                byte[] bitmapdata = stream.toByteArray();
                                ImageData imageData = ImageDataFactory.create(bitmapdata);
                                image = new Image(imageData);
                                // Scales the image to the full usable width of the page.
                                image.setWidth(UnitValue.createPercentValue(100));
                                // Opens the save picker; the PDF is written later from the image
                                // field set just above.
                                verifyStoragePermissions(mActivity,image);
                            }

                            @Override
                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                // Failure is handled exactly like success, because both use the
                                // bitmap cached by setViewData's load.
                                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                                byte[] bitmapdata = stream.toByteArray();
                                ImageData imageData = ImageDataFactory.create(bitmapdata);
                                image = new Image(imageData);
                                image.setWidth(UnitValue.createPercentValue(100));
                                verifyStoragePermissions(mActivity,image);
                            }
                        });

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    String filepath = "";

    /**
     * Builds an ACTION_CREATE_DOCUMENT request for a PDF named after the device plus a timestamp,
     * and starts it with request code 11 for onActivityResult.
     */
    public void verifyStoragePermissions(Activity activity, Image image) {
        // Suggests the Documents folder of external storage as the picker's starting location.
        Uri pickerInitialUri = Uri.parse(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Documents");
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("application/pdf");
        intent.putExtra(Intent.EXTRA_TITLE, mWormPlantReportBean.getDeviceName() + "_" + DateUtil.currentTimeMillisString() + ".pdf");
        // Uses the literal key of the documents-provider initial-URI extra; the picker treats it
        // only as a hint.
        intent.putExtra("android.provider.extra.INITIAL_URI", pickerInitialUri);
        // Started on the host activity; the code 11 here must match the check in onActivityResult.
        mActivity.startActivityForResult(intent, 11);
    }

    /**
     * Handles the storage-permission request, and on request code 1 writes the PDF to the fixed
     * external folder.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_EXTERNAL_STORAGE:
                // Re-reads the current grant state instead of grantResults; both write and read
                // must be granted, otherwise nothing is written.
                if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    // A null stream makes downLoadPdf build the fixed file path itself.
                    downLoadPdf(image,null);
                }
                break;
            default:
                break;
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        // Only the create-document request started by verifyStoragePermissions is handled here.
        if (requestCode == 11) {
            Uri uri = null;

            // The picker returns no data, for instance on cancel, and then nothing is written.
            if (resultData != null) {
                uri = resultData.getData();
                alterDocument(uri);
            }
        }
    }
    /**
     * Opens the chosen document for writing and hands the stream to downLoadPdf, which closes it.
     */
    private void alterDocument(Uri uri) {

        try {
            if (uri != null) {
                // May throw FileNotFoundException, a subclass of IOException, which is caught
                // below and reported with a toast.
                OutputStream outputStream = mActivity.getContentResolver().openOutputStream(uri);
                downLoadPdf(image,outputStream);
            }
        } catch (IOException e) {
            ToastUtil.setToast("修改文件失败！");
        }
    }


    /**
     * Writes the report PDF either to a fixed file under external storage (null outputStream) or
     * to the given stream, then shows a success or error dialog.
     */
    private void downLoadPdf(Image image,OutputStream outputStream) {

        Document doc = null;
        try {
            if(outputStream==null) {
                String pdfName = mWormPlantReportBean.getDeviceName() + "_" + DateUtil.currentTimeMillisString();
                // Example: with an app name "X", the folder is external storage + "/XPDF/", and
                // the file is deviceName_timestamp.pdf inside it.
                String destPath = Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "PDF/";
                File destPathFile = new File(destPath);
                if (!destPathFile.exists()) {
                    // mkdir creates only the last folder level and its result is not checked; a
                    // missing folder then surfaces as FileNotFoundException from PdfWriter.
                    destPathFile.mkdir();
                }
                File file = new File(destPath + pdfName + ".pdf");
                PdfDocument pdf = new PdfDocument(new PdfWriter(file.getAbsolutePath()));
                // Records the absolute path so the success dialog can tell the user where the file
                // went.
                filepath = file.getAbsolutePath();
                // B5 pages with immediate flush, so elements are written out as they are added.
                doc = new Document(pdf, PageSize.B5, true);
            }else {
                // For picker saves the path is unknown, so the success message gets an empty path.
                filepath = "";
                PdfDocument pdf = new PdfDocument(new PdfWriter(outputStream));
                doc = new Document(pdf, PageSize.B5, true);
            }

            // The TrueType font with Identity-H encoding is needed so the Chinese labels render;
            // failure to load it lands in the inner IOException catch.
            try {
                //设置字体
                PdfFont pdfFont = PdfFontFactory.createFont("assets/fonts/simhei.ttf", "Identity-H", false);

                // Centered 16 pt title with the device name, in the same dark grey used by every
                // text line.
                Paragraph paragraphTitle = new Paragraph("设备名称：" + mWormPlantReportBean.getDeviceName());
                paragraphTitle.setFont(pdfFont);
                paragraphTitle.setFontColor(new DeviceRgb(38, 50, 56));
                paragraphTitle.setFontSize(16);
                paragraphTitle.setTextAlignment(TextAlignment.CENTER);
                doc.add(paragraphTitle);
                // The image goes in its own paragraph under the title, followed by a blank-line
                // paragraph as spacing.
                Paragraph img = new Paragraph().add(image);
                doc.add(img);
                //分段
                Paragraph paragraphQuote = new Paragraph("\n");
                paragraphQuote.setTextAlignment(TextAlignment.CENTER);
                doc.add(paragraphQuote);

                // Same rule as the screen: only reports whose isAnalyse is not 2 get the status
                // line.
                if (mWormPlantReportBean.getIsAnalyse() != 2) {
                    Paragraph paragraphStatus = new Paragraph("尚未分析\n");
                    paragraphStatus.setFont(pdfFont);
                    paragraphStatus.setFontColor(new DeviceRgb(38, 50, 56));
                    paragraphStatus.setFontSize(16);
                    paragraphStatus.setTextAlignment(TextAlignment.LEFT);
                    doc.add(paragraphStatus);
                }

                // The text lines repeat the screen's fields in the same order, with empty strings
                // for missing values.
                Paragraph paragraphTime = new Paragraph("采样时间：" + mWormPlantReportBean.getCreateTime() + "\n");
                paragraphTime.setFont(pdfFont);
                paragraphTime.setFontColor(new DeviceRgb(38, 50, 56));
                paragraphTime.setFontSize(16);
                paragraphTime.setTextAlignment(TextAlignment.LEFT);
                doc.add(paragraphTime);
                Paragraph paragraphTime1 = new Paragraph("分析时间：" + (TextUtils.isEmpty(mWormPlantReportBean.getVerifyTime()) ? "" : mWormPlantReportBean.getVerifyTime()) + "\n");
                paragraphTime1.setFont(pdfFont);
                paragraphTime1.setFontColor(new DeviceRgb(38, 50, 56));
                paragraphTime1.setFontSize(16);
                paragraphTime1.setTextAlignment(TextAlignment.LEFT);
                doc.add(paragraphTime1);
                Paragraph paragraphTime2 = new Paragraph("分析员：" + (TextUtils.isEmpty(mWormPlantReportBean.getAnalyst()) ? "" : mWormPlantReportBean.getAnalyst()) + "\n");
                paragraphTime2.setFont(pdfFont);
                paragraphTime2.setFontColor(new DeviceRgb(38, 50, 56));
                paragraphTime2.setFontSize(16);
                paragraphTime2.setTextAlignment(TextAlignment.LEFT);
                doc.add(paragraphTime2);
                Paragraph paragraphTime3 = new Paragraph("备注：" + (TextUtils.isEmpty(mWormPlantReportBean.getRemark()) ? "" : mWormPlantReportBean.getRemark()) + "\n");
                paragraphTime3.setFont(pdfFont);
                paragraphTime3.setFontColor(new DeviceRgb(38, 50, 56));
                paragraphTime3.setFontSize(16);
                paragraphTime3.setTextAlignment(TextAlignment.LEFT);
                doc.add(paragraphTime3);
                // Closing writes the rest of the PDF; it must happen before the success dialog so
                // the file is complete when reported.
                doc.close();

                // The dialog is posted to the UI thread, so it is shown correctly whatever thread
                // runs this method.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.successDialog(mActivity, getString(R.string.save_pdf_in_phone, filepath));
                    }
                });

            } catch (IOException e) {
                e.printStackTrace();
                // Inner catch covers font creation and element layout; the outer catch covers
                // opening the writer.
                Utils.errorDialog(mActivity, "保存失败");
            }
        } catch (FileNotFoundException | PdfException e) {
            // FileNotFoundException comes from PdfWriter on an unwritable path; PdfException from
            // iText itself.
            e.printStackTrace();
            Utils.errorDialog(mActivity, "保存失败");
        } finally {
            // A document left open by a failure is closed here; closing it again after success
            // does nothing.
            if (doc != null) {
                try {
                    doc.close();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
            // Releases a stream from alterDocument even when the document was never created, for
            // example when PdfWriter failed.
            if(outputStream!=null){
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.fillInStackTrace();
                }
            }
        }
    }

    MyImageDialog myImageDialog;

    /**
     * Copies the image, draws one red box and name label per coordinate on the copy, then makes
     * that copy the displayed and cached image.
     */
    private void drawRectangles(Bitmap originalBitmap, List<WormAnalyseCoord> wormAnalyseCoords) {
        // 复制原始Bitmap为可绘制的新Bitmap
        Bitmap newBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
        // The canvas draws on the mutable ARGB_8888 copy, because a decoded bitmap may be
        // immutable and could not be drawn on.
        Canvas canvas = new Canvas(newBitmap);
        Paint paint = new Paint();
        Paint paintText = new TextPaint();


        // 在Bitmap上绘制矩形
        for (int i = 0; i < wormAnalyseCoords.size(); i++) {
            // Coordinates are fractions scaled by the natural size stored with each entry; e.g. x
            // = 0.25 with naturalWidth 1920 gives left = 480, with the int cast truncating
            // decimals.
            int left = (int) (wormAnalyseCoords.get(i).getX() * wormAnalyseCoords.get(i).getNaturalWidth());
            int top = (int) (wormAnalyseCoords.get(i).getY() * wormAnalyseCoords.get(i).getNaturalHeight());
            // Right and bottom use the end fractions ex and ey; the boxes line up only when the
            // bitmap has the stored natural dimensions.
            int right = (int) (wormAnalyseCoords.get(i).getEx() * wormAnalyseCoords.get(i).getNaturalWidth());
            int bottom = (int) (wormAnalyseCoords.get(i).getEy() * wormAnalyseCoords.get(i).getNaturalHeight());

            paint.setColor(Color.RED); // 设置矩形颜色
            paint.setStyle(Paint.Style.STROKE); // 设置为描边矩形
            // A 1 dp outline keeps the box visible without hiding the area it marks.
            paint.setStrokeWidth(SystemUtil.dip2px(1)); // 设置描边宽
            canvas.drawRect(left, top, right, bottom, paint); // 绘制矩

            paintText.setTextSize(SystemUtil.dip2px(10)); // 设置文字大小
            paintText.setColor(Color.RED); // 设置文字颜色

            // 计算文字的宽度
            paintText.measureText(wormAnalyseCoords.get(i).getName());
            // The label starts at the box's left edge with its baseline 2 dp above the top edge,
            // so it sits just outside the box.
            canvas.drawText(wormAnalyseCoords.get(i).getName(), left, top - SystemUtil.dip2px(2), paintText); // 在指定位置绘制文字
        }

        // Replacing the field lets the image dialog and the PDF export use the annotated version.
        bitmap = newBitmap;
        img_worm_report.setImageBitmap(newBitmap);
    }

    /**
     * Creates the fragment with the report set directly for first use and as JSON arguments so
     * setViewData can restore it after recreation.
     */
    public static SporePlantReportDetailsFragment getInstance(WormPlantReportBean mWormPlantReportBean) {
        SporePlantReportDetailsFragment sporePlantReportDetailsFragment = new SporePlantReportDetailsFragment();
        sporePlantReportDetailsFragment.mWormPlantReportBean = mWormPlantReportBean;
        Bundle args = new Bundle();
        args.putString(ARG_REPORT_BEAN, new Gson().toJson(mWormPlantReportBean));
        sporePlantReportDetailsFragment.setArguments(args);
        return sporePlantReportDetailsFragment;

    }
}
