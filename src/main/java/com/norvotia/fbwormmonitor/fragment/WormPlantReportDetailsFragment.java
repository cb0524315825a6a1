/*
 * Shows one plant pest report: text fields and a count list come from a report bean, its JSON
 * analysis data and boxes are parsed, and the report image is loaded with Glide and shown with red
 * labelled rectangles drawn on a copy. The same report can be exported as a B5 PDF. getInstance
 * passes the bean in and also stores it as JSON in the arguments, so setViewData can restore it.
 * The bitmap, image and outputStream fields carry state between asynchronous steps: Glide
 * callbacks set bitmap, the download click turns it into an iText Image, and that image waits in
 * its field while a permission request or the document picker completes. On Android 10 and later
 * the PDF goes to a user-created document through onActivityResult; on older versions it is
 * written to a folder in external storage once the write permission is held.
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
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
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
import com.google.gson.reflect.TypeToken;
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

public class WormPlantReportDetailsFragment extends BaseFragment {


    /**
     * Glide options with center crop and 12-pixel rounded corners; setViewData adds placeholder
     * and error drawables to this shared instance.
     */
    RequestOptions options = new RequestOptions()
            .transform(new MultiTransformation<>(new CenterCrop(), new RoundedCorners(12)));
    private ImageView img_worm_report;
    private RecyclerView recyclerView;
    private WormCountAdapter wormCountAdapter;
    /**
     * Backing list handed to WormCountAdapter in findViewById; it is cleared and refilled in
     * place, never replaced, so the adapter keeps seeing the same list object.
     */
    private List<WormNameCountBean> wormNameCountBeans = new ArrayList<>();
    /**
     * Set directly by getInstance; null after the system recreates the fragment, in which case
     * setViewData rebuilds it from the JSON argument.
     */
    private WormPlantReportBean mWormPlantReportBean;
    /**
     * Boxes parsed from the bean's analyseCoord JSON; filled only when isAnalyse is 2, so
     * drawRectangles draws nothing for other states.
     */
    private List<WormAnalyseCoord> wormAnalyseCoords = new ArrayList<>();
    private TextView tv_sampling_time, tv_analyse_time, tv_analyse_person, tv_remarks, tv_hint;
    MyImageDialog myImageDialog;
    private Button btn_downLoad;
    /**
     * Latest bitmap: the annotated copy from drawRectangles, or the error drawable's bitmap when
     * loading fails. The zoom dialog and the PDF export both read it.
     */
    Bitmap bitmap;
    /**
     * Built on the download click and kept here because the permission callback and the picker
     * result build the PDF later, outside the click handler.
     */
    Image image;
    private static final int FILE_REQUEST_CODE = -2;
    /**
     * Passed to requestPermissions and matched as case 1 in onRequestPermissionsResult.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static final String ARG_REPORT_BEAN = "report_bean";
    /**
     * Stream to the document created on Android 10 and later; reset in verifyStoragePermissions,
     * opened in alterDocument, closed after writing and again in onDestroy if still set.
     */
    OutputStream outputStream = null;
    /**
     * Absolute path of the last PDF written to external storage, or empty when writing went to a
     * picked document; shown in the success dialog.
     */
    String filepath = "";
    /**
     * Same values as the Manifest.permission read and write storage constants; both are requested
     * together.
     */
    private static String[] PERMISSIONS_STORAGE = {"android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};

    @Override
    public View setLayoutView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_details_wormreport, container, false);
    }

    /**
     * Must run before setViewData, which writes into these views and notifies the adapter created
     * here.
     */
    @Override
    public void findViewById(View view) {
        img_worm_report = view.findViewById(R.id.img_worm_report);
        img_worm_report.setDrawingCacheEnabled(true);
        tv_hint = view.findViewById(R.id.tv_hint);
        recyclerView = view.findViewById(R.id.recycle_worm_count);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        wormCountAdapter = new WormCountAdapter(mActivity, wormNameCountBeans);
        recyclerView.setAdapter(wormCountAdapter);
        tv_sampling_time = view.findViewById(R.id.tv_sampling_time);
        tv_analyse_time = view.findViewById(R.id.tv_analyse_time);
        tv_analyse_person = view.findViewById(R.id.tv_analyse_person);
        tv_remarks = view.findViewById(R.id.tv_remarks);
        btn_downLoad = view.findViewById(R.id.btn_download);
    }

    @Override
    public void setViewData(View view) {
        // Restores the bean after recreation, when the direct field assignment from getInstance is
        // lost but the arguments Bundle survives.
        if (mWormPlantReportBean == null && getArguments() != null) {
            mWormPlantReportBean = new Gson().fromJson(getArguments().getString(ARG_REPORT_BEAN), WormPlantReportBean.class);
        }
        options.placeholder(R.drawable.icon_img_loading);
        options.error(R.drawable.icon_img_loading);
        tv_sampling_time.setText("采样时间：" + mWormPlantReportBean.getCreateTime());
        tv_analyse_time.setText("分析时间：" + mWormPlantReportBean.getVerifyTime());
        tv_analyse_person.setText("分析员：" + (TextUtils.isEmpty(mWormPlantReportBean.getAnalyst()) ? "" : mWormPlantReportBean.getAnalyst()));
        tv_remarks.setText("备注：" + (TextUtils.isEmpty(mWormPlantReportBean.getRemark()) ? "" : mWormPlantReportBean.getRemark()));
        Gson gson = new Gson();
        wormNameCountBeans.clear();
        // isAnalyse 2 marks a finished analysis; any other value shows the not-analysed hint and
        // leaves the count list empty. When it is 2 but analyseData is null, the hint keeps its
        // layout state.
        if (mWormPlantReportBean.getIsAnalyse() != 2) {
            tv_hint.setVisibility(View.VISIBLE);
            tv_hint.setText("尚未分析");
        } else if (mWormPlantReportBean.getAnalyseData() != null && mWormPlantReportBean.getIsAnalyse() == 2) {
            // The TypeToken keeps the generic element type, so Gson builds WormNameCountBean items
            // from the JSON array instead of generic maps.
            List<WormNameCountBean> nameCountList = gson.fromJson(mWormPlantReportBean.getAnalyseData(), new TypeToken<List<WormNameCountBean>>() {
            }.getType());
            wormNameCountBeans.addAll(nameCountList);
            // An analysed report with an empty array shows the no-pests hint instead of an empty
            // list.
            if (wormNameCountBeans.size() == 0) {
                tv_hint.setVisibility(View.VISIBLE);
                tv_hint.setText("无害虫");
            } else {
                tv_hint.setVisibility(View.GONE);
            }
        }
        // Cleared before parsing so a repeated setViewData call does not add the same boxes twice.
        wormAnalyseCoords.clear();
        if (mWormPlantReportBean.getAnalyseCoord() != null && mWormPlantReportBean.getIsAnalyse() == 2) {
            List<WormAnalyseCoord> objs = gson.fromJson(mWormPlantReportBean.getAnalyseCoord(), new TypeToken<List<WormAnalyseCoord>>() {
            }.getType());
            wormAnalyseCoords.addAll(objs);
        }
        // One notification after the count list is rebuilt, whichever branch ran.
        wormCountAdapter.notifyDataSetChanged();

        // Loaded with the application context, so the request follows the application's lifecycle
        // rather than this fragment's. The result goes through drawRectangles instead of straight
        // into the view, so the shown image carries the boxes.
        Glide.with(WormApplication.getmContext())
                .load(mWormPlantReportBean.getImagesUrl())
                .apply(new RequestOptions().error(R.drawable.icon_img_loading))
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        // The cast expects a BitmapDrawable; drawRectangles draws on a copy, so
                        // Glide's own bitmap is left unchanged.
                        bitmap = ((BitmapDrawable) resource).getBitmap();
                        drawRectangles(bitmap, wormAnalyseCoords);
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        // The error image becomes the bitmap, without boxes, so the zoom dialog
                        // and the export still have an image.
                        bitmap = ((BitmapDrawable) errorDrawable).getBitmap();
                    }
                });
    }

    @Override
    public void setClickEvent(View view) {
        img_worm_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog gets whatever bitmap holds at click time, which stays null until one
                // of the Glide callbacks has run.
                myImageDialog = new MyImageDialog(mActivity, R.style.dialogWindowAnim,
                        0, -300, bitmap);
                myImageDialog.show();
            }
        });
        btn_downLoad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both callbacks ignore the drawable Glide delivers and encode the bitmap field,
                // so the PDF gets the same annotated copy shown on screen.
                Glide.with(WormApplication.getmContext())
                        .load(mWormPlantReportBean.getImagesUrl())
                        .into(new SimpleTarget<Drawable>() {
                            @Override
                            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                // JPEG at quality 100 becomes the iText image; a width of 100
                                // percent scales it to the page's content width.
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                                byte[] bytes = stream.toByteArray();
                                image = new Image(ImageDataFactory.create(bytes));
                                image.setWidth(UnitValue.createPercentValue(100));

                                // Picks the storage path for this Android version; the PDF is
                                // written from there or from a later callback.
                                verifyStoragePermissions(mActivity, image);
                            }

                            @Override
                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                // Same encoding as on success, again taken from the bitmap field.
                                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                                byte[] bytes = stream.toByteArray();
                                image = new Image(ImageDataFactory.create(bytes));
                                image.setWidth(UnitValue.createPercentValue(100));
                                verifyStoragePermissions(mActivity, image);
                            }
                        });

            }
        });
    }

    @Override
    protected BasePresenter loadPresenter() {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Covers a stream that alterDocument opened if the fragment is destroyed before
        // downLoadPdf's finally closes it.
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
                e.fillInStackTrace();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 1 (REQUEST_EXTERNAL_STORAGE) is handled. Both permissions are checked again
        // instead of reading grantResults; when both are held, the PDF is written to external
        // storage using the image saved in the field.
        switch (requestCode) {
            case 1:
                if (requestCode == REQUEST_EXTERNAL_STORAGE && ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    downLoadPdf(image, null);
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 11 is the request code verifyStoragePermissions uses for ACTION_CREATE_DOCUMENT; the
        // returned intent carries the created document's URI, and without an intent nothing is
        // written.
        if (requestCode == 11) {
            if (data != null) {
                alterDocument(data.getData());
            }
        }
    }

    /**
     * (Android 10) 修改文件的方法,判断uri不为空则写文件
     *
     * @param uri
     */
    private void alterDocument(Uri uri) {
        // The opened stream is stored in the field so onDestroy can close it; a failure to open
        // shows an error toast and writes nothing.
        if (uri != null) {
            try {
                outputStream = mActivity.getContentResolver().openOutputStream(uri);
                downLoadPdf(image, outputStream);
            } catch (IOException e) {
                ToastUtil.setToast("修改文件失败！");
            }
        }
    }

    /**
     * PDF权限验证
     */
    public void verifyStoragePermissions(Activity activity, Image image) {
        // Clears any stream from an earlier export so the field refers only to this run's stream.
        outputStream = null;
        // Android 10 and later: the user creates the file through the document picker instead of
        // the app writing directly to external storage, and the result arrives in onActivityResult
        // with code 11.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Suggests the Documents folder under external storage as the picker's starting
            // location.
            Uri pickerInitialUri = Uri.parse(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Documents");
            Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("application/pdf");
            // Suggested name is the device name, an underscore, the
            // DateUtil.currentTimeMillisString value and .pdf; the user may change it in the
            // picker.
            intent.putExtra(Intent.EXTRA_TITLE, mWormPlantReportBean.getDeviceName() + "_" + DateUtil.currentTimeMillisString() + ".pdf");
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, pickerInitialUri);
            mActivity.startActivityForResult(intent, 11);
        } else {
            //检测是否有写的权限
            try {
                // True when write permission is missing. Read and write are then requested
                // together and the PDF is written in onRequestPermissionsResult; if write is
                // already held it is written right away.
                boolean permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
                if (permission) {
                    // 没有写的权限，去申请写的权限，会弹出对话框
                    ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
                } else {
                    downLoadPdf(image, null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 生成pdf文件
     */
    private void downLoadPdf(Image image, OutputStream outputStream) {
        // A null stream means writing to a file in external storage; otherwise the PDF goes into
        // the stream opened for the picked document.
        PdfWriter writer;
        PdfDocument pdf = null;
        try {
            if (outputStream == null) {
                String filename = mWormPlantReportBean.getDeviceName() + "_" + DateUtil.currentTimeMillisString();
                // The folder, named after the app name followed by PDF, sits directly under the
                // external storage root; mkdir creates only this last level.
                String filePath = Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "PDF/";
                File path = new File(filePath);
                if (!path.exists()) {
                    path.mkdir();
                }
                File file = new File(filePath + filename + ".pdf");
                writer = new PdfWriter(file.getAbsolutePath());
                // Recorded so the success dialog can show where the file went.
                filepath = file.getAbsolutePath();
                pdf = new PdfDocument(writer);
            } else {
                // Emptied so the success dialog shows no path left over from an earlier file
                // export.
                filepath = "";
                writer = new PdfWriter(outputStream);
                pdf = new PdfDocument(writer);
            }


            // B5 pages; the true argument makes the document flush each element as it is added.
            Document document = new Document(pdf, PageSize.B5, true);
            try {
                // The font comes from the fonts asset path with Identity-H encoding, so the
                // Chinese labels render; the false argument means it is not embedded.
                PdfFont font = PdfFontFactory.createFont("assets/fonts/simhei.ttf",
                        "Identity-H", false);
                Paragraph paragraph = new Paragraph("设备名称：" + mWormPlantReportBean.getDeviceName());
                paragraph.setFont(font);
                paragraph.setFontColor(new DeviceRgb(38, 50, 56));
                paragraph.setFontSize(16);
                paragraph.setTextAlignment(TextAlignment.CENTER);

                document.add(paragraph);
                Image image1 = image;
                // The image goes into its own paragraph between the centred device-name title and
                // a blank line.
                Paragraph paragraph1 = new Paragraph().add(image1);
                document.add(paragraph1);

                paragraph = new Paragraph("\n");
                paragraph.setTextAlignment(TextAlignment.CENTER);
                document.add(paragraph);
                // An analysed report (2) gets one line per pest count, or a single no-pests line
                // when the list is empty. Status 100 writes no result line, and any other status
                // writes the not-analysed line.
                if (mWormPlantReportBean.getIsAnalyse() == 2) {
                    for (int i = 0; i < wormNameCountBeans.size(); i++) {
                        paragraph = new Paragraph(wormNameCountBeans.get(i).getName() + "： " + wormNameCountBeans.get(i).getNum() + "个；\n");
                        paragraph.setFont(font);
                        paragraph.setFontColor(new DeviceRgb(38, 50, 56));
                        paragraph.setFontSize(16);
                        paragraph.setTextAlignment(TextAlignment.LEFT);
                        document.add(paragraph);
                    }
                    if (wormNameCountBeans.size() == 0) {
                        paragraph = new Paragraph("无害虫\n");
                        paragraph.setFont(font);
                        paragraph.setFontColor(new DeviceRgb(38, 50, 56));
                        paragraph.setFontSize(16);
                        paragraph.setTextAlignment(TextAlignment.LEFT);
                        document.add(paragraph);
                    }
                } else if (mWormPlantReportBean.getIsAnalyse() != 100) {
                    paragraph = new Paragraph("尚未分析\n");
                    paragraph.setFont(font);
                    paragraph.setFontColor(new DeviceRgb(38, 50, 56));
                    paragraph.setFontSize(16);
                    paragraph.setTextAlignment(TextAlignment.LEFT);
                    document.add(paragraph);

                }

                // The four detail lines use the same label prefixes as setViewData and share the
                // 16 pt dark grey style of the lines above.
                paragraph = new Paragraph("采样时间：" + mWormPlantReportBean.getCreateTime() + "\n");
                paragraph.setFont(font);
                paragraph.setFontColor(new DeviceRgb(38, 50, 56));
                paragraph.setFontSize(16);
                paragraph.setTextAlignment(TextAlignment.LEFT);
                document.add(paragraph);

                paragraph = new Paragraph("分析时间：" + mWormPlantReportBean.getVerifyTime() + "\n");
                paragraph.setFont(font);
                paragraph.setFontColor(new DeviceRgb(38, 50, 56));
                paragraph.setFontSize(16);
                paragraph.setTextAlignment(TextAlignment.LEFT);
                document.add(paragraph);

                paragraph = new Paragraph("分析员：" + mWormPlantReportBean.getAnalyst() + "\n");
                paragraph.setFont(font);
                paragraph.setFontColor(new DeviceRgb(38, 50, 56));
                paragraph.setFontSize(16);
                paragraph.setTextAlignment(TextAlignment.LEFT);
                document.add(paragraph);

                paragraph = new Paragraph("备注：" + mWormPlantReportBean.getRemark() + "\n");
                paragraph.setFont(font);
                paragraph.setFontColor(new DeviceRgb(38, 50, 56));
                paragraph.setFontSize(16);
                paragraph.setTextAlignment(TextAlignment.LEFT);
                document.add(paragraph);
                // Closing the document finishes writing the PDF before success is reported.
                document.close();

                // runOnUiThread runs the dialog code at once when already on the main thread and
                // otherwise posts it there; the message is formatted with filepath.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.successDialog(mActivity, getString(R.string.save_pdf_in_phone, filepath));
                    }
                });
            } catch (IOException e) {
                // An IOException from loading the font lands here; the error dialog is shown and
                // the finally block still releases the document.
                e.printStackTrace();
                Utils.errorDialog(mActivity, "保存失败");
            }
        } catch (FileNotFoundException | PdfException e) {
            // FileNotFoundException comes from opening the PdfWriter on the file path, for example
            // when the folder does not exist; PdfException comes from iText while building.
            e.printStackTrace();
            Utils.errorDialog(mActivity, "保存失败");
        } finally {
            // Runs on every path; pdf is still null if creating the writer failed, and the picker
            // stream is closed here as well.
            Utils.closePdf(pdf);
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.fillInStackTrace();
                }
            }
        }
    }

    private void drawRectangles(Bitmap bitmap, List<WormAnalyseCoord> wormB) {
        // Canvas needs a mutable bitmap, so drawing happens on a mutable ARGB_8888 copy and the
        // loaded bitmap stays as it was.
        bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        // 创建画布，并将源图片画到画布上，然后在画布上进行绘制
        Canvas canvas = new Canvas(bitmap);
        // 画笔
        Paint paint = new Paint();
        TextPaint tp = new TextPaint();

        for (int i = 0; i < wormB.size(); i++) {
            // Each coordinate is scaled by the natural size and truncated: for example getX 0.25
            // with getNaturalWidth 800 gives nx 200, and 0.3333 with 600 gives 199.
            int nx = (int) (wormB.get(i).getX() * wormB.get(i).getNaturalWidth());
            int ny = (int) (wormB.get(i).getY() * wormB.get(i).getNaturalHeight());
            int nx1 = (int) (wormB.get(i).getEx() * wormB.get(i).getNaturalWidth());
            int ny1 = (int) (wormB.get(i).getEy() * wormB.get(i).getNaturalHeight());
            paint.setColor(Color.RED);

            // 设置空心矩形
            paint.setStyle(Paint.Style.STROKE);
            // 设置矩形框的粗细
            paint.setStrokeWidth(SystemUtil.dip2px(1));
            // Red outline, one unit wide after SystemUtil.dip2px, with the box spanning from (nx,
            // ny) to (nx1, ny1).
            canvas.drawRect(nx, ny, nx1, ny1, paint);
            tp.setTextSize(SystemUtil.dip2px(10));                  //设置字体大小
            tp.setColor(Color.RED);                                 //设置字体颜色
            float wl = tp.measureText(wormB.get(i).getName());
            // The name starts at the box's left edge, with its baseline 2 units (after
            // SystemUtil.dip2px) above the box's top edge.
            canvas.drawText(wormB.get(i).getName(), nx, ny - SystemUtil.dip2px(2), tp);
        }
        // The field now holds the annotated copy, so the zoom dialog and the PDF export use the
        // image with boxes.
        this.bitmap = bitmap;
        img_worm_report.setImageBitmap(bitmap);
    }

    /**
     * The report bean is kept in this field and also stored as JSON in the arguments Bundle, so a
     * recreated instance restores it in setViewData.
     */
    public static WormPlantReportDetailsFragment getInstance(WormPlantReportBean wormPlantReportBean) {
        WormPlantReportDetailsFragment wpd = new WormPlantReportDetailsFragment();
        wpd.mWormPlantReportBean = wormPlantReportBean;
        Bundle args = new Bundle();
        // Gson writes out the bean's fields, so setViewData can rebuild an equal bean from this
        // string.
        args.putString(ARG_REPORT_BEAN, new Gson().toJson(wormPlantReportBean));
        wpd.setArguments(args);
        return wpd;
    }
}
