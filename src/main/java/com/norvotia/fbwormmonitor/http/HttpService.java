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

import rx.Observable;

public interface HttpService {

    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("customUser/Login")
    Observable<BaseHttpResult<LoginBean>> login(@Body RequestBody body);

    @GET("customUser/quitlogin")
    Observable<BaseHttpResult<String>> logOut();

    @GET("customUser/weatherToday")
    Observable<BaseHttpResult<CityWeatherBean>> cityWeather(@Query("wgs84ll") String wgs84ll);

    @GET("UserGroup/UserGroup")
    Observable<BaseHttpResult<List<GroupBean>>> deviceGroup();

    @GET("UserDevice/deviceAddrList")
    Observable<BaseHttpResult<List<Device>>> getDevicesForGroupByGroupId(
            @Query("groupId") String groupId);

    @GET("UserDevice/allDevicesRealTimeData")
    Observable<BaseHttpResult<List<RealTimeDataBean>>> getDeviceRealTimeDataByType(@Query("groupId") String groupId, @Query("type") int type);

    @GET("UserDevice/getSporeAnalyzeReportData")
    Observable<BaseHttpResult<List<RealTimeWormReportBean>>> getDeviceRealTimeSporePlantByDevAddress(@Query("deviceAddr") String deviceAddr, @Query("startTime") String startTime, @Query("endTime") String endTime);

    @GET("UserDevice/WormDeviceRealData")
    Observable<BaseHttpResult<List<WormRealDataBean>>> getDeviceWormRealTimeDataByDevAddress(@Query("deviceAddr") String deviceAddr);

    @GET("UserDevice/WormDeviceHistory")
    Observable<BaseHttpResult<List<WormDeviceReportHisDataBean>>> getWormDeviceHistoryDataByDevAddress(@Query("deviceAddr") String deviceAddr, @Query("startTime") String startTime, @Query("endTime") String endTime);


    //所有设备实时数据
    @GET("UserDevice/allDevicesAddrList")
    Observable<BaseHttpResult<List<RealTimeDataBean>>> getDeviceRealTimeData(@Query("groupId") String groupId);

    @GET("UserDevice/WeatherDeviceRealData")
    Observable<BaseHttpResult<RealTimeDataBean>> getDeviceRealTimeDataByDevAddress(@Query("deviceAddr") String deviceAddr);

    @GET("UserDevice/WeatherDeviceHistory")
    Observable<BaseHttpResult<List<DeviceNodeHisData>>> getDeviceNodeHistory(@Query("deviceAddr") String deviceAddr, @Query("termId") String termId, @Query("startTime") String startTime, @Query("endTime") String endTime);


    //按设备类型获取用户的设备列表
    @GET("UserDevice/deviceIrrigation/getAllDevice")
    Observable<BaseHttpResult<List<Device>>> getUserAllDevice(@Query("deviceType") String deviceType);


    @FormUrlEncoded
    @POST("appv3/data/deletehistory")
    Observable<BaseHttpResult<String>> delHisDataById(@Field("ids") String ids);

    //气象仪服务
    @GET("UserDevice/UserDeviceParticulars")
    Observable<BaseHttpResult<Device>> getDeviceForNode(@Query("deviceAddr") String deviceAddr);

    @GET("UserDevice/getWeatherTerm")
    Observable<BaseHttpResult<DeviceNode>> getTermConfigById(@Query("termId") long termId);

    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("UserDevice/modWeatherTermData")
    Observable<BaseHttpResult<String>> updateDeviceNodeConfig(@Body RequestBody body);


    //微孢子仪服务
    @GET("UserDevice/sporeAnalyzerOverallData")
    Observable<BaseHttpResult<RealTimeDataBean>> getDeviceSporeRealTimeDataByDevAddress(@Query("deviceAddr") String deviceAddr);

    //分组报表
    @GET("UserDevice/getWormHistoryByGroup")
    Observable<BaseHttpResult<List<RealTimeWormReportBean>>> getGroupWormPlantByDevAddress(@Query("groupId") String groupId, @Query("startTime") String startTime, @Query("endTime") String endTime);

    //获取灌溉设备配置信息
    @GET("UserDevice/deviceIrrigation/getDeviceByAddr")
    Observable<BaseHttpResult<Device>> getIrrigateDeviceConfigInfo(
            @Query("deviceAddr") String deviceAddr);

    @GET("UserDevice/getDeviceCamera")
    Observable<BaseHttpResult<CameraConfigBean>> getCameraConfig(@Query("deviceAddr") String deviceAddr);

    //获取灌溉因子配置信息
    @GET("UserDevice/deviceIrrigation/getIrrigationFactor")
    Observable<BaseHttpResult<Device>> getFactorForDeviceByAddress(
            @Query("deviceAddr") String deviceAddr,
            @Query("factorType") String factorType,
            @Query("enabled") String enabled);


    //灌溉仪服务部分
    //获取灌溉因子实时数据
    @GET("UserDevice/deviceIrrigation/DeviceIrrigationOverallData")
    Observable<BaseHttpResult<List<RealTimeDataBean>>> getIrrigateDeviceRealTimeData(
            @Query("deviceAddr") String deviceAddr);

    //工作状态切换
    @GET("UserDevice/deviceIrrigation/workingCondition")
    Observable<BaseHttpResult<String>> changeWorkingCondition(
            @Query("deviceAddr") String deviceAddr,
            @Query("factorId") String factorId,
            @Query("mode") String mode);

    //工作模式切换
    @GET("UserDevice/deviceIrrigation/modeSwitch")
    Observable<BaseHttpResult<String>> changeWorkPattern(
            @Query("deviceAddr") String deviceAddr,
            @Query("factorId") String factorId,
            @Query("mode") String mode);

    //灌溉设备配置变更
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("UserDevice/deviceIrrigation/updataIrrigationDevice")
    Observable<BaseHttpResult<String>> updateIrritateDeviceConfig(@Body RequestBody body);

    //因子配置变更
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("UserDevice/deviceIrrigation/updateIrrigationFactor")
    Observable<BaseHttpResult<String>> updateFactorConfig(
            @Body RequestBody body);

    //微孢子仪模式切换
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("UserDevice/modeSwitch")
    Observable<BaseHttpResult<String>> sporeChangeMode(
            @Body RequestBody body);

    //灌溉因子历史记录
    @GET("UserDevice/deviceIrrigation/getIrrigationHistoryData")
    Observable<BaseHttpResult<List<IrrigateFactorHisDataBean>>> getIrrigationHistoryData(
            @Query("deviceAddr") String deviceAddr,
            @Query("beginTime") String beginTime,
            @Query("endTime") String endTime, @Query("factorId") String factorId);

    //灌溉因子中的自动控制的数据
    @GET("UserDevice/deviceIrrigation/getIrrigationControlRule")
    Observable<BaseHttpResult<List<AutoModelConditionBean>>> getIrrigationAutoControlRule(
            @Query("factorId") String factorId);

    //灌溉因子中的定时控制的数据
    @GET("UserDevice/deviceIrrigation/getIrrigationControlTiming")
    Observable<BaseHttpResult<List<TimingModelConditionBean>>> getIrrigationTimingControlRule(
            @Query("factorId") String factorId, @Query("type") String type);

    //更新灌溉因子中的自动控制的规则参数
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("UserDevice/deviceIrrigation/updateIrrigationControlRule")
    Observable<BaseHttpResult<String>> updateIrrigationAutoControlRule(
            @Body RequestBody body);

    //更新灌溉因子中的定时控制的规则参数
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("UserDevice/deviceIrrigation/updateIrrigationControlTiming")
    Observable<BaseHttpResult<String>> updateIrrigationTimingControlRule(
            @Body RequestBody body);


    //获取灌溉设备操作记录
    @GET("UserDevice/deviceIrrigation/getIrrigationOperationLog")
    Observable<BaseHttpResult<List<IrrigationOperationHisDataBean>>> getIrrigationOperationLog(
            @Query("deviceAddr") String deviceAddr,
            @Query("beginTime") String beginTime,
            @Query("endTime") String endTime, @Query("factorIds") String factorIds);

    //获取微孢子仪历史数据
    @GET("UserDevice/getSporeAnalyzeHistoryData")
    Observable<BaseHttpResult<List<WormDeviceReportHisDataBean>>> getSporeDeviceHistoryDataByDevAddress(@Query("deviceAddr") String deviceAddr, @Query("startTime") String startTime, @Query("endTime") String endTime);


    @GET("UserDevice/getSporeAnalyzerAutoMode")
    Observable<BaseHttpResult<SporeSettingConfigBean>> getSporeDeviceSettingConfig(@Query("deviceAddr") String deviceAddr);

    //更新微孢子仪当前定时设置
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("UserDevice/updateAutoMode")
    Observable<BaseHttpResult<String>> updateSporeDeviceSettingConfig(@Body RequestBody body);


    @GET("UserDevice/WormAutoModeDO")
    Observable<BaseHttpResult<WormSettingConfigBean>> getWormDeviceSettingConfig(@Query("deviceAddr") String deviceAddr);

    //更新虫情设备当前定时设置
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("UserDevice/modWormAutoMode")
    Observable<BaseHttpResult<String>> updateWormDeviceSettingConfig(@Body RequestBody body);


    @GET("UserDevice/WormAnalyzeReport")
    Observable<BaseHttpResult<List<RealTimeWormReportBean>>> getDeviceRealTimeWormPlantByDevAddress(@Query("deviceAddr") String deviceAddr, @Query("startTime") String startTime, @Query("endTime") String endTime);

    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("UserDevice/delSporeAnalyzerData")
    Observable<BaseHttpResult<Boolean>> delSporeReport(@Body RequestBody body);

    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("UserDevice/delWormReport")
    Observable<BaseHttpResult<Boolean>> delWormReport(@Body RequestBody body);


    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("UserDevice/issuedInstructions")
    Observable<BaseHttpResult<String>> sporeControlOrder(
            @Body RequestBody body);

    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("UserDevice/wormOper")
    Observable<BaseHttpResult<String>> wormControlOrder(
            @Body RequestBody body);


    @GET("UserDevice/EquipmentOperationRecord")
    Observable<BaseHttpResult<List<WormOperationHiaDataBean>>> getWormDeviceOperationHistoryByDevAddress(@Query("deviceAddr") String deviceAddr, @Query("startTime") String startTime, @Query("endTime") String endTime);

    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("UserDevice/modDevice")
    Observable<BaseHttpResult<String>> updateDeviceConfig(@Body RequestBody body);
}
