/*
 * Reads and saves the automatic irrigation control rules of a device. getIrrigationControlRule
 * fetches the rules for a device address as a list of AutoModelConditionBean.
 * updateIrrigationControlRule serializes one such bean with Gson and posts it as JSON. Both use
 * the CommonTransformer and CommonSubscriber chain on WormApplication.getmContext() and report
 * through their own callback interface. A caller usually edits a bean from the fetched list and
 * sends it back through the update method, since no rule state is held here.
 */
package com.norvotia.fbwormmonitor.model;

import com.google.gson.Gson;
import com.norvotia.fbwormmonitor.app.WormApplication;
import com.norvotia.fbwormmonitor.base.BaseModel;
import com.norvotia.fbwormmonitor.bean.AutoModelConditionBean;
import com.norvotia.fbwormmonitor.exception.ApiException;
import com.norvotia.fbwormmonitor.subscriber.CommonSubscriber;
import com.norvotia.fbwormmonitor.transformer.CommonTransformer;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * 描述: 灌溉->【自控模式】
 */
public class IrrigateAutoModelModel extends BaseModel {

    /**
     * deviceAddr is the only input. The rules come back as a list passed to successInfo as is.
     */
    public void getIrrigationControlRule(String deviceAddr, final DataInfoHint dataInfoHint) {
        httpService.getIrrigationAutoControlRule(deviceAddr)
                .compose(new CommonTransformer<List<AutoModelConditionBean>>())
                .subscribe(new CommonSubscriber<List<AutoModelConditionBean>>(WormApplication.getmContext()) {
                    @Override
                    public void onNext(List<AutoModelConditionBean> data) {
                        dataInfoHint.successInfo(data);
                    }

                    @Override
                    protected void onError(ApiException ex) {
                        super.onError(ex);
                        dataInfoHint.failInfo(ex.message);
                    }
                });
    }

    /**
     * Unlike the other update models, this one serializes a whole bean instead of building JSON
     * key by key, so the body's keys follow AutoModelConditionBean's field names.
     */
    public void updateIrrigationControlRule(AutoModelConditionBean autoModelConditionBean, final  UpdateInfo updateInfo) {
        // Gson leaves null fields out by default, so unset fields in the bean are not sent rather
        // than sent as null. No checked exception is thrown here, which is why no try block is
        // needed.
        String json = new Gson().toJson(autoModelConditionBean,AutoModelConditionBean.class);
        // The body is UTF-8 application/json, the same as the org.json-based update models.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);

        httpService.updateIrrigationAutoControlRule(body)
                .compose(new CommonTransformer<String>())
                .subscribe(new CommonSubscriber<String>(WormApplication.getmContext()) {
                    @Override
                    public void onNext(String data) {
                        updateInfo.successInfo(data);
                    }

                    @Override
                    protected void onError(ApiException ex) {
                        super.onError(ex);
                        updateInfo.failInfo(ex.message);
                    }
                });
    }

    /**
     * Callback for getIrrigationControlRule, carrying the fetched rule list.
     */
    public interface DataInfoHint {
        void successInfo(List<AutoModelConditionBean> datas);
        void failInfo(String destription);
    }

    /**
     * Callback for updateIrrigationControlRule. It receives the server's reply string or the error
     * message.
     */
    public interface  UpdateInfo {
        void successInfo(String datas);
        void failInfo(String destription);
    }
}
