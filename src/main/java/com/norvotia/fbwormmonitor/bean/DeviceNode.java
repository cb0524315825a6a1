/*
 * Describes one node of a device: its number, enabled flag, owning device address, type and level,
 * the names, units, calibration values and limits of its temperature and humidity channels, switch
 * texts, and a list of regulating rules. It exposes getters only, and nothing in the class assigns
 * the fields, so they are read exactly as they were filled; every field is a reference type and
 * can be null. The sample in the block comment shows the expected shape, including the nested rule
 * list.
 */
package com.norvotia.fbwormmonitor.bean;

import java.io.Serializable;
import java.util.List;

public class DeviceNode implements Serializable {

    /**
     * termId : 0
     * termNo : 1
     * enabled : 1
     * temName : 温度
     * humName : 湿度
     * temTag : ℃
     * humTag : %RH
     * temCoefficient : 0.0
     * humCoefficient : 0.0
     * temOffset : 0.0
     * humOffset : 0.0
     * temMax : 99
     * temMin : -99
     * humMax : 100
     * humMin : 0
     * digits : 1
     * switchOnText :
     * switchOffText :
     * switchAlarmType :
     * weatherTermRegualtingDOS : [{"regulatingId":1,"termId":"0","regularNo":1,"regularValue":"60","regularText":"高温","alarm":1}]
     */

    private Integer termId;
    private String termName;
    private Integer termNo;
    private Integer enabled;
    private String deviceAddr;
    private Integer nodeType;  //1=气象站导入  2=传感器导入
    private Integer level;
    private String temName;
    private String humName;
    private String temTag;
    private String humTag;
    /**
     * Temperature coefficient and offset are held as Double, while the humidity coefficient and
     * offset and all four limits are Strings, so callers must parse those before doing arithmetic;
     * the sample gives 99 and -99 as temperature limits.
     */
    private Double temCoefficient;
    private String humCoefficient;
    private Double temOffset;
    private String humOffset;
    private String temMax;
    private String temMin;
    private String humMax;
    private String humMin;
    private Integer digits;
    private String switchOnText;
    private String switchOffText;
    private Integer switchAlarmType;
    /**
     * Has no default list, so it is null when absent; each entry pairs a regularValue with
     * regularText and an alarm flag, as in the sample.
     */
    private List<WeatherTermRegualtingDOSDTO> weatherTermRegualtingDOS;

    public Integer getTermId() {
        return termId;
    }

    public String getTermName() {
        return termName;
    }

    public Integer getTermNo() {
        return termNo;
    }

    public Integer getEnabled() {
        return enabled;
    }

    public String getDeviceAddr() {
        return deviceAddr;
    }

    public Integer getLevel() {
        return level;
    }

    public Integer getNodeType() {
        return nodeType;
    }

    public String getTemName() {
        return temName;
    }

    public String getHumName() {
        return humName;
    }

    public String getTemTag() {
        return temTag;
    }

    public String getHumTag() {
        return humTag;
    }

    public Double getTemCoefficient() {
        return temCoefficient;
    }

    public String getHumCoefficient() {
        return humCoefficient;
    }

    public Double getTemOffset() {
        return temOffset;
    }

    public String getHumOffset() {
        return humOffset;
    }

    public String getTemMax() {
        return temMax;
    }

    public String getTemMin() {
        return temMin;
    }

    public String getHumMax() {
        return humMax;
    }

    public String getHumMin() {
        return humMin;
    }

    public Integer getDigits() {
        return digits;
    }

    public String getSwitchOnText() {
        return switchOnText;
    }

    public String getSwitchOffText() {
        return switchOffText;
    }

    public Integer getSwitchAlarmType() {
        return switchAlarmType;
    }

    public List<WeatherTermRegualtingDOSDTO> getWeatherTermRegualtingDOS() {
        return weatherTermRegualtingDOS;
    }

    public static class WeatherTermRegualtingDOSDTO {

        /**
         * regulatingId : 1
         * termId : 0
         * regularNo : 1
         * regularValue : 60
         * regularText : 高温
         * alarm : 1
         * deviceAddr:设备地址
         */

        private Integer regulatingId;
        /**
         * termId and deviceAddr are typed Object, unlike the Integer termId and String deviceAddr
         * of the outer class; the sample carries termId as the string "0", so check the runtime
         * type before casting or comparing it with DeviceNode.getTermId().
         */
        private Object termId;
        private Integer regularNo;
        private String regularValue;
        private String regularText;
        private Integer alarm;
        private Object deviceAddr;

        public Integer getRegulatingId() {
            return regulatingId;
        }

        public Object getTermId() {
            return termId;
        }

        public Integer getRegularNo() {
            return regularNo;
        }

        public String getRegularValue() {
            return regularValue;
        }

        public String getRegularText() {
            return regularText;
        }

        public Integer getAlarm() {
            return alarm;
        }

        public Object getDeviceAddr() {
            return deviceAddr;
        }
    }
}
