/*
 * Carries a city's current weather as plain strings, so temperatures, humidity and AQI arrive as
 * text and callers must parse them. The class has only getters, so its fields are filled by
 * reflection, and a mapper that writes fields directly matches on field names such as temp_curr
 * rather than on getter names such as getTempCurr.
 */
package com.norvotia.fbwormmonitor.bean;

/**
 * 城市实时天气
 */

public class CityWeatherBean {


    private String cityno;
    private String week;
    private String citynm;  //城市名称
    private String tempHigh;
    private String weatherIcon;  // 天气图标
    private String weatid;   // 天气id
    private String weaid;
    /**
     * Separate from temperatureCurr: getTempCurr and getTemperatureCurr return different fields,
     * although both are described as current temperature.
     */
    private String temp_curr; //当前温度
    private String humiLow;
    private String temperature; //温度    气温
    private String weather;
    private String humidity; //湿度
    private String tempLow; // 温度  低温
    private String winp;
    private String winpid;
    /**
     * An underscore field name, read through getWeatherIconid.
     */
    private String weather_iconid;
    private String weatherIcon1;
    private String windid;
    private String wind;
    private String cityid;
    /**
     * Read through getWeatherCurr; it is not the same field as weather.
     */
    private String weather_curr; //天气
    private String temperatureCurr;//当前温度
    private String humiHigh;
    private String aqi;
    private String days;
    private String weatid1;

    public String getCityno() {
        return cityno;
    }

    public String getWeek() {
        return week;
    }

    public String getCitynm() {
        return citynm;
    }

    public String getTempHigh() {
        return tempHigh;
    }

    public String getWeatherIcon() {
        return weatherIcon;
    }

    public String getWeatid() {
        return weatid;
    }

    public String getWeaid() {
        return weaid;
    }

    public String getTempCurr() {
        return temp_curr;
    }

    public String getHumiLow() {
        return humiLow;
    }

    public String getTemperature() {
        return temperature;
    }

    public String getWeather() {
        return weather;
    }

    public String getHumidity() {
        return humidity;
    }

    public String getTempLow() {
        return tempLow;
    }

    public String getWinp() {
        return winp;
    }

    public String getWinpid() {
        return winpid;
    }

    public String getWeatherIconid() {
        return weather_iconid;
    }

    public String getWeatherIcon1() {
        return weatherIcon1;
    }

    public String getWindid() {
        return windid;
    }

    public String getCityid() {
        return cityid;
    }

    public String getHumiHigh() {
        return humiHigh;
    }

    public String getAqi() {
        return aqi;
    }

    public String getDays() {
        return days;
    }

    public String getWeatid1() {
        return weatid1;
    }

    public String getWeatherCurr() {
        return weather_curr;
    }

    public String getTemperatureCurr() {
        return temperatureCurr;
    }

    public String getWind() {
        return wind;
    }
}
