/*
 * Holds the server base address and the relative paths of the HTTP endpoints for login, devices,
 * their real-time and history data, control commands and irrigation settings. Only the base
 * address can be reassigned; every path is a constant, and GET_TOKEN_URL is the only one stored
 * already joined to the base.
 */
package com.norvotia.fbwormmonitor.api;

public class ApiConfig {
    /**
     * Read once at class initialization from the JVM system property api.base.url, falling back to
     * the built-in default when the property is unset; a later assignment affects only code that
     * reads it afterwards.
     */
    public static String BASE_URL = System.getProperty("api.base.url", "http://iot.example/Api/");
    public static final String GET_TOKEN_URL = BASE_URL + ApiConfig.USER_LOGIN_URL;
        /*
    用户相关接口
     */
    public static final String USER_LOGIN_URL = "customUser/Login";
    /**
     * Like every other path here, it has no leading slash, so appending it to the default base,
     * which ends in a slash, yields exactly one separator.
     */
    public static final String USER_LOGOUT = "customUser/quitlogin";
    public static final String CHANGE_MODE = "UserDevice/modeSwitch";
    public static final String DEL_HIS_DATA = "appv3/data/deletehistory";

    /*
    用户设备相关接口
     */
    public static final String USER_ALL_DEVICES = "UserDevice/deviceIrrigation/getAllDevice";
    public static final String DEVICE_TERMS = "UserDevice/UserDeviceParticulars";
    public static final String ALLUSERDEVICES_TERMS_REALTIMEDATA = "UserDevice/allDevicesAddrList";
    public static final String USER_DEVICES_TERMS_REALTIMEDATA = "UserDevice/WeatherDeviceRealData";
    public static final String ALLUSERDEVICES_TERMS_REALTIMEDATA_BY_TYPE = "UserDevice/allDevicesRealTimeData";
    public static final String DEVICE_HISTORY_DATA = "UserDevice/WeatherDeviceHistory";
    public static final String UPDATE_DEVICE_CONFIG = "UserDevice/modDevice";
    public static final String DEL_WORM_ANALYZEREPORT = "UserDevice/delWormReport";
    public static final String DEL_SPORE_ANALYZEREPORT = "UserDevice/delSporeAnalyzerData";

    public static final String TERM_CONFIG_INFO = "UserDevice/getWeatherTerm";
    public static final String UPDATE_DEVICE_NODE_CONFIG = "UserDevice/modWeatherTermData";
    public static final String CITY_WEATHER = "customUser/weatherToday";

    public static final String DEVICE_SPORE_PLANT_URL = "UserDevice/getSporeAnalyzeReportData";//获取单个孢子捕捉仪实时监控设备信息
    public static final String spore_config_Url = "";//获取孢子捕捉仪设备设置配置
    public static final String WORMDEVICE_HISTORY_DATA = "UserDevice/WormDeviceHistory";
    public static final String WORMDEVICE_OPERACTION_HISTORY_DATA = "UserDevice/EquipmentOperationRecord";
    public static final String DEVICE_WORM_PLANT_URL = "UserDevice/WormAnalyzeReport";//获取单个测报灯实时监控设备信息
    public static final String USER_DEVICE_WORM_REALTIMEDATA = "UserDevice/WormDeviceRealData";//获取测报灯设备实时数据
    public static final String USER_DEVICE_SPORE_REALTIMEDATA = "UserDevice/sporeAnalyzerOverallData";//获取孢子捕捉仪设备实时数据
    public static final String GET_WORM_DEVICE_SETTING_CONFIG = "UserDevice/WormAutoModeDO";//获取测报灯自动模式参数配置
    public static final String UPDATE_WORM_DEVICE_SETTING_CONFIG = "UserDevice/modWormAutoMode";//修改测报灯自动模式参数配置
    public static final String WORM_CONTROL_ORDER = "UserDevice/wormOper";//设备控制指令
    public static final String SPORE_CONTROL_ORDER = "UserDevice/issuedInstructions";//设备控制指令
    public static final String GET_SPORE_DEVICE_SETTING_CONFIG = "UserDevice/getSporeAnalyzerAutoMode";//获取孢子捕捉仪自动模式参数配置
    public static final String UPDATE_SPORE_DEVICE_SETTING_CONFIG = "UserDevice/updateAutoMode";//修改孢子捕捉仪自动模式参数配置
    public static final String CAMERA_CONFIG = "UserDevice/getDeviceCamera";//获取设备的摄像头配置

    /*
    虫情相关
     */
    public static final String GROUP_WORM_PLANT_URL = "UserDevice/getWormHistoryByGroup";//分组测报数据

    /*
    公共接口
     */
    public static final String GROUP_FOR_DEVICE = "UserGroup/UserGroup";
    public static final String USERDEVICE_FOR_GROUP = "UserDevice/deviceAddrList";


    /**
     * The irrigation endpoints come in get and update pairs: control rules, timing rules, and
     * factors (FACTORS_OF_DEVICE_BYADDRESS with UPDATE_FACTOR_CONFIG).
     */
    public static final String IRRIGATION_HISTORY_DATA = "UserDevice/deviceIrrigation/getIrrigationHistoryData";
    public static final String IRRIGATION_OPERATION_LOG = "UserDevice/deviceIrrigation/getIrrigationOperationLog";
    public static final String IRRIGATE_INFO_BY_ADDRESS = "UserDevice/deviceIrrigation/getDeviceByAddr";
    public static final String IRRIGATE_DEVICE_REALTIMEDATA = "UserDevice/deviceIrrigation/DeviceIrrigationOverallData";
    public static final String UPDATE_IRRIGATE_CONFIG = "UserDevice/deviceIrrigation/updataIrrigationDevice";
    public static final String UPDATE_FACTOR_CONFIG = "UserDevice/deviceIrrigation/updateIrrigationFactor";
    public static final String IRRIGATE_SWITCH_WORKPATTERN = "UserDevice/deviceIrrigation/modeSwitch";
    public static final String IRRIGATE_SWITCH_WORKINGCONDITION = "UserDevice/deviceIrrigation/workingCondition";
    public static final String UPDATE_IRRIGATION_AUTO_CONTROLRULE = "UserDevice/deviceIrrigation/updateIrrigationControlRule";
    public static final String GET_IRRIGATION_AUTO_CONTROLRULE = "UserDevice/deviceIrrigation/getIrrigationControlRule";
    public static final String FACTORS_OF_DEVICE_BYADDRESS = "UserDevice/deviceIrrigation/getIrrigationFactor";
    public static final String UPDATE_IRRIGATION_TIMING_CONTROLRULE = "UserDevice/deviceIrrigation/updateIrrigationControlTiming";
    public static final String GET_IRRIGATION_TIMING_CONTROLRULE = "UserDevice/deviceIrrigation/getIrrigationControlTiming";
}
