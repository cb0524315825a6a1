/*
 * Declares the server endpoints the app calls, as a Retrofit interface whose implementation is
 * generated at runtime; each method maps to one relative path, resolved against the base URL of
 * whichever Retrofit instance builds it. Every call returns a Flowable wrapping BaseHttpResult, so
 * nothing is sent until a subscriber attaches, and the type parameter tells the converter how to
 * parse the data part. Reads pass their arguments as query strings. Writes either post a JSON
 * RequestBody the caller has built or, in one case, send form fields.
 */
package com.norvotia.fbwormmonitor.http;

import com.norvotia.fbwormmonitor.base.BaseHttpResult;
import com.norvotia.fbwormmonitor.bean.AutoModelConditionBean;
import com.norvotia.fbwormmonitor.bean.CameraConfigBean;
import com.norvotia.fbwormmonitor.bean.CityWeatherBean;
import com.norvotia.fbwormmonitor.bean.Device;
import com.norvotia.fbwormmonitor.bean.DeviceNode;
import com.norvotia.fbwormmonitor.bean.DeviceNodeHisData;
import com.norvotia.fbwormmonitor.bean.GroupBean;
import com.norvotia.fbwormmonitor.bean.IrrigateFactorHisDataBean;
import com.norvotia.fbwormmonitor.bean.IrrigationOperationHisDataBean;
import com.norvotia.fbwormmonitor.bean.LoginBean;
import com.norvotia.fbwormmonitor.bean.RealTimeDataBean;
import com.norvotia.fbwormmonitor.bean.RealTimeWormReportBean;
import com.norvotia.fbwormmonitor.bean.SporeSettingConfigBean;
import com.norvotia.fbwormmonitor.bean.TimingModelConditionBean;
import com.norvotia.fbwormmonitor.bean.WormDeviceReportHisDataBean;
import com.norvotia.fbwormmonitor.bean.WormOperationHiaDataBean;
import com.norvotia.fbwormmonitor.bean.WormRealDataBean;
import com.norvotia.fbwormmonitor.bean.WormSettingConfigBean;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

import io.reactivex.Flowable;

/**
 * Paths are grouped loosely by device kind (weather, spore, worm and irrigation devices), plus
 * account and group calls.
 */
public interface HttpService {

    /**
     * The body must already be serialised JSON; the header only labels it, since Retrofit sends a
     * RequestBody as given. TokenInterceptor1 parses the same BaseHttpResult<LoginBean> shape when
     * it refreshes the token.
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("customUser/Login")
    Flowable<BaseHttpResult<LoginBean>> login(@Body RequestBody body);

    /**
     * A GET with no parameters whose data part is a plain string rather than a bean.
     */
    @GET("customUser/quitlogin")
    Flowable<BaseHttpResult<String>> logOut();

    @GET("customUser/weatherToday")
    Flowable<BaseHttpResult<CityWeatherBean>> cityWeather(@Query("wgs84ll") String wgs84ll);

    /**
     * Returns a list of GroupBean; several calls below filter by a groupId passed as a string.
     */
    @GET("UserGroup/UserGroup")
    Flowable<BaseHttpResult<List<GroupBean>>> deviceGroup();

    /**
     * A null groupId is dropped from the URL by Retrofit, leaving the scope to the server.
     */
    @GET("UserDevice/deviceAddrList")
    Flowable<BaseHttpResult<List<Device>>> getDevicesForGroupByGroupId(
            @Query("groupId") String groupId);

    /**
     * type is a primitive int, so it is always sent, unlike the nullable String parameters; 0 goes
     * out as type=0.
     */
    @GET("UserDevice/allDevicesRealTimeData")
    Flowable<BaseHttpResult<List<RealTimeDataBean>>> getDeviceRealTimeDataByType(@Query("groupId") String groupId, @Query("type") int type);

    /**
     * Times go out exactly as the caller formatted them; no date type or format is enforced here.
     * The worm report, history and operation-log calls reuse the same three-parameter shape.
     */
    @GET("UserDevice/getSporeAnalyzeReportData")
    Flowable<BaseHttpResult<List<RealTimeWormReportBean>>> getDeviceRealTimeSporePlantByDevAddress(@Query("deviceAddr") String deviceAddr, @Query("startTime") String startTime, @Query("endTime") String endTime);

    /**
     * The result is a list even though the request is keyed by a single device address.
     */
    @GET("UserDevice/WormDeviceRealData")
    Flowable<BaseHttpResult<List<WormRealDataBean>>> getDeviceWormRealTimeDataByDevAddress(@Query("deviceAddr") String deviceAddr);

    /**
     * Parsed into WormDeviceReportHisDataBean, the same bean the spore history call uses.
     */
    @GET("UserDevice/WormDeviceHistory")
    Flowable<BaseHttpResult<List<WormDeviceReportHisDataBean>>> getWormDeviceHistoryDataByDevAddress(@Query("deviceAddr") String deviceAddr, @Query("startTime") String startTime, @Query("endTime") String endTime);


    //所有设备实时数据
    @GET("UserDevice/allDevicesAddrList")
    Flowable<BaseHttpResult<List<RealTimeDataBean>>> getDeviceRealTimeData(@Query("groupId") String groupId);

    /**
     * A single address yields one RealTimeDataBean rather than the list the all-devices calls
     * return.
     */
    @GET("UserDevice/WeatherDeviceRealData")
    Flowable<BaseHttpResult<RealTimeDataBean>> getDeviceRealTimeDataByDevAddress(@Query("deviceAddr") String deviceAddr);

    /**
     * termId narrows the history to one node of the device; both time bounds are caller-formatted
     * strings.
     */
    @GET("UserDevice/WeatherDeviceHistory")
    Flowable<BaseHttpResult<List<DeviceNodeHisData>>> getDeviceNodeHistory(@Query("deviceAddr") String deviceAddr, @Query("termId") String termId, @Query("startTime") String startTime, @Query("endTime") String endTime);


    //按设备类型获取用户的设备列表
    @GET("UserDevice/deviceIrrigation/getAllDevice")
    Flowable<BaseHttpResult<List<Device>>> getUserAllDevice(@Query("deviceType") String deviceType);


    /**
     * The only form-encoded call, and the only path under appv3. Several ids must already be
     * joined into one string, because ids travels as a single form field.
     */
    @FormUrlEncoded
    @POST("appv3/data/deletehistory")
    Flowable<BaseHttpResult<String>> delHisDataById(@Field("ids") String ids);

    //气象仪服务
    @GET("UserDevice/UserDeviceParticulars")
    Flowable<BaseHttpResult<Device>> getDeviceForNode(@Query("deviceAddr") String deviceAddr);

    /**
     * termId is a long here, while the history call takes it as a String; both end up as the same
     * text in the query.
     */
    @GET("UserDevice/getWeatherTerm")
    Flowable<BaseHttpResult<DeviceNode>> getTermConfigById(@Query("termId") long termId);

    /**
     * The caller builds the JSON body; the reply carries only a status string.
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("UserDevice/modWeatherTermData")
    Flowable<BaseHttpResult<String>> updateDeviceNodeConfig(@Body RequestBody body);


    //微孢子仪服务
    @GET("UserDevice/sporeAnalyzerOverallData")
    Flowable<BaseHttpResult<RealTimeDataBean>> getDeviceSporeRealTimeDataByDevAddress(@Query("deviceAddr") String deviceAddr);

    //分组报表
    @GET("UserDevice/getWormHistoryByGroup")
    Flowable<BaseHttpResult<List<RealTimeWormReportBean>>> getGroupWormPlantByDevAddress(@Query("groupId") String groupId, @Query("startTime") String startTime, @Query("endTime") String endTime);

    //获取灌溉设备配置信息
    @GET("UserDevice/deviceIrrigation/getDeviceByAddr")
    Flowable<BaseHttpResult<Device>> getIrrigateDeviceConfigInfo(
            @Query("deviceAddr") String deviceAddr);

    /**
     * Returns the camera settings for one device address as a single CameraConfigBean.
     */
    @GET("UserDevice/getDeviceCamera")
    Flowable<BaseHttpResult<CameraConfigBean>> getCameraConfig(@Query("deviceAddr") String deviceAddr);

    //获取灌溉因子配置信息
    @GET("UserDevice/deviceIrrigation/getIrrigationFactor")
    Flowable<BaseHttpResult<Device>> getFactorForDeviceByAddress(
            @Query("deviceAddr") String deviceAddr,
            @Query("factorType") String factorType,
            @Query("enabled") String enabled);


    //灌溉仪服务部分
    //获取灌溉因子实时数据
    @GET("UserDevice/deviceIrrigation/DeviceIrrigationOverallData")
    Flowable<BaseHttpResult<List<RealTimeDataBean>>> getIrrigateDeviceRealTimeData(
            @Query("deviceAddr") String deviceAddr);

    //工作状态切换
    @GET("UserDevice/deviceIrrigation/workingCondition")
    Flowable<BaseHttpResult<String>> changeWorkingCondition(
            @Query("deviceAddr") String deviceAddr,
            @Query("factorId") String factorId,
            @Query("mode") String mode);

    //工作模式切换
    @GET("UserDevice/deviceIrrigation/modeSwitch")
    Flowable<BaseHttpResult<String>> changeWorkPattern(
            @Query("deviceAddr") String deviceAddr,
            @Query("factorId") String factorId,
            @Query("mode") String mode);

    //灌溉设备配置变更
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("UserDevice/deviceIrrigation/updataIrrigationDevice")
    Flowable<BaseHttpResult<String>> updateIrritateDeviceConfig(@Body RequestBody body);

    //因子配置变更
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("UserDevice/deviceIrrigation/updateIrrigationFactor")
    Flowable<BaseHttpResult<String>> updateFactorConfig(
            @Body RequestBody body);

    //微孢子仪模式切换
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("UserDevice/modeSwitch")
    Flowable<BaseHttpResult<String>> sporeChangeMode(
            @Body RequestBody body);

    //灌溉因子历史记录
    @GET("UserDevice/deviceIrrigation/getIrrigationHistoryData")
    Flowable<BaseHttpResult<List<IrrigateFactorHisDataBean>>> getIrrigationHistoryData(
            @Query("deviceAddr") String deviceAddr,
            @Query("beginTime") String beginTime,
            @Query("endTime") String endTime, @Query("factorId") String factorId);

    //灌溉因子中的自动控制的数据
    @GET("UserDevice/deviceIrrigation/getIrrigationControlRule")
    Flowable<BaseHttpResult<List<AutoModelConditionBean>>> getIrrigationAutoControlRule(
            @Query("factorId") String factorId);

    //灌溉因子中的定时控制的数据
    @GET("UserDevice/deviceIrrigation/getIrrigationControlTiming")
    Flowable<BaseHttpResult<List<TimingModelConditionBean>>> getIrrigationTimingControlRule(
            @Query("factorId") String factorId, @Query("type") String type);

    //更新灌溉因子中的自动控制的规则参数
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("UserDevice/deviceIrrigation/updateIrrigationControlRule")
    Flowable<BaseHttpResult<String>> updateIrrigationAutoControlRule(
            @Body RequestBody body);

    //更新灌溉因子中的定时控制的规则参数
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("UserDevice/deviceIrrigation/updateIrrigationControlTiming")
    Flowable<BaseHttpResult<String>> updateIrrigationTimingControlRule(
            @Body RequestBody body);


    //获取灌溉设备操作记录
    @GET("UserDevice/deviceIrrigation/getIrrigationOperationLog")
    Flowable<BaseHttpResult<List<IrrigationOperationHisDataBean>>> getIrrigationOperationLog(
            @Query("deviceAddr") String deviceAddr,
            @Query("beginTime") String beginTime,
            @Query("endTime") String endTime, @Query("factorIds") String factorIds);

    //获取微孢子仪历史数据
    @GET("UserDevice/getSporeAnalyzeHistoryData")
    Flowable<BaseHttpResult<List<WormDeviceReportHisDataBean>>> getSporeDeviceHistoryDataByDevAddress(@Query("deviceAddr") String deviceAddr, @Query("startTime") String startTime, @Query("endTime") String endTime);


    /**
     * Reads the spore device's automatic-mode settings; the matching write posts JSON to
     * updateAutoMode below.
     */
    @GET("UserDevice/getSporeAnalyzerAutoMode")
    Flowable<BaseHttpResult<SporeSettingConfigBean>> getSporeDeviceSettingConfig(@Query("deviceAddr") String deviceAddr);

    //更新微孢子仪当前定时设置
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("UserDevice/updateAutoMode")
    Flowable<BaseHttpResult<String>> updateSporeDeviceSettingConfig(@Body RequestBody body);


    /**
     * Worm counterpart of the spore settings pair: read here, write through modWormAutoMode.
     */
    @GET("UserDevice/WormAutoModeDO")
    Flowable<BaseHttpResult<WormSettingConfigBean>> getWormDeviceSettingConfig(@Query("deviceAddr") String deviceAddr);

    //更新虫情设备当前定时设置
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("UserDevice/modWormAutoMode")
    Flowable<BaseHttpResult<String>> updateWormDeviceSettingConfig(@Body RequestBody body);


    /**
     * Same parameters as the spore report call, but a different path.
     */
    @GET("UserDevice/WormAnalyzeReport")
    Flowable<BaseHttpResult<List<RealTimeWormReportBean>>> getDeviceRealTimeWormPlantByDevAddress(@Query("deviceAddr") String deviceAddr, @Query("startTime") String startTime, @Query("endTime") String endTime);

    /**
     * Unlike most writes, the data part here is a Boolean, so callers can check success from the
     * payload as well as from the wrapper.
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("UserDevice/delSporeAnalyzerData")
    Flowable<BaseHttpResult<Boolean>> delSporeReport(@Body RequestBody body);

    /**
     * Same Boolean result as delSporeReport; the content of the JSON body is left entirely to the
     * caller.
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("UserDevice/delWormReport")
    Flowable<BaseHttpResult<Boolean>> delWormReport(@Body RequestBody body);


    /**
     * Sends a control instruction to a spore device; the command itself lives wholly in the
     * caller's JSON body.
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("UserDevice/issuedInstructions")
    Flowable<BaseHttpResult<String>> sporeControlOrder(
            @Body RequestBody body);

    /**
     * Worm-device counterpart of sporeControlOrder, posting to wormOper.
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("UserDevice/wormOper")
    Flowable<BaseHttpResult<String>> wormControlOrder(
            @Body RequestBody body);


    /**
     * Operation records between two caller-formatted times; the path name is generic, not
     * worm-specific.
     */
    @GET("UserDevice/EquipmentOperationRecord")
    Flowable<BaseHttpResult<List<WormOperationHiaDataBean>>> getWormDeviceOperationHistoryByDevAddress(@Query("deviceAddr") String deviceAddr, @Query("startTime") String startTime, @Query("endTime") String endTime);

    /**
     * Generic device update; irrigation devices have their own update path above.
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("UserDevice/modDevice")
    Flowable<BaseHttpResult<String>> updateDeviceConfig(@Body RequestBody body);
}
