/* Part of the stand-in for the remote IoT platform (stubs/server, see StandInServer): the endpoints the app calls. */
package standin.server;

import static standin.server.Store.fmtNum;
import static standin.server.Store.merge;
import static standin.server.Store.notBlank;
import static standin.server.Store.num;
import static standin.server.Store.obj;
import static standin.server.Store.objs;
import static standin.server.Store.orInt;
import static standin.server.Store.str;
import static standin.server.Store.type;

import com.google.gson.*;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.*;
import java.util.function.Function;
import java.util.function.Predicate;

/** The endpoints under /Api/: envelope, token rule and one handler per path, all computed from the {@link Store}. */
final class Api {
    static final String OFFLINE = "设备离线，指令下发失败";
    /** module -> {label, field}: worm fields of WormRealDataBean, spore ones of SporeRealDataBean (photos have none). */
    private static final String[][] WORM = {{"mode", "工作模式", "mode"}, {"attractWorm", "诱虫灯", "attractWorm"},
            {"rainFlap", "淋雨翻板", "rainFlap"}, {"wormFlap", "诱虫翻板", "wormFlap"}, {"dryingFlap", "烘干风口", "dryingFlap"},
            {"moveWorm", "移虫", "moveWorm"}, {"shake", "震动", "shake"}, {"insecticide", "杀虫", "insecticide"}, {"drying", "烘干", "drying"},
            {"fillLight", "补光灯", "fillLight"}, {"camera", "拍照", null}};
    private static final String[][] SPORE = {{"inducedDraft", "引风机", "AdmissionPortStatus"}, {"exhaust", "排风机", "BlowVentStatus"},
            {"samplingMotor", "进样口电机", "SamplingPortStatus"}, {"carrierMotor", "载玻带电机", "ZBDMotorStatus"},
            {"illuminant", "照明灯", "IamphouseStatus"}, {"photograph", "拍照", null}};

    /** A failed request, answered as {code, msg, data:null}. */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        ApiError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** One request; parameters come from the query, a form body or the members of a JSON body. */
    static final class Req {
        final String token, ip;
        final Map<String, String> params = new HashMap<>();
        JsonElement json;

        Req(String rawQuery, String token, String contentType, String body, String ip) {
            this.token = token;
            this.ip = ip;
            String b = body == null ? "" : body.trim();
            if (b.startsWith("{") || b.startsWith("[") || (contentType != null && contentType.contains("json") && !b.isEmpty())) {
                try {
                    json = JsonParser.parseString(b);
                } catch (RuntimeException e) {
                    throw new ApiError(400, "请求体格式错误");
                }
                if (json.isJsonObject()) for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet())
                    if (!e.getValue().isJsonNull()) params.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
            } else {
                parseForm(b, params);
            }
            parseForm(rawQuery, params);
        }

        static void parseForm(String s, Map<String, String> into) {
            if (s != null) for (String pair : s.split("&")) {
                int eq = pair.indexOf('=');
                if (!pair.isEmpty()) into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }

        String p(String k) {
            return params.get(k);
        }

        String req(String k) {
            if (!notBlank(p(k))) throw new ApiError(400, "缺少参数: " + k);
            return p(k).trim();
        }

        int i(String k) {
            req(k);
            return optI(k);
        }

        Integer optI(String k) {
            Double d = optD(k);
            if (d != null && d != Math.rint(d)) throw new ApiError(400, "参数格式错误: " + k);
            return d == null ? null : d.intValue();
        }

        Double optD(String k) {
            try {
                return notBlank(p(k)) ? Double.valueOf(p(k).trim()) : null;
            } catch (NumberFormatException e) {
                throw new ApiError(400, "参数格式错误: " + k);
            }
        }

        JsonObject body() {
            if (json == null || !json.isJsonObject()) throw new ApiError(400, "请求体应为JSON对象");
            return json.getAsJsonObject().deepCopy();
        }
    }

    private final Store s;
    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final Map<String, Function<Req, Object>> routes = new HashMap<>();

    Api(Store store) {
        s = store;
        routes.put("customUser/Login", this::login);
        routes.put("customUser/quitlogin", r -> {
            s.tokens.remove(r.token);
            return "退出成功";
        });
        routes.put("customUser/weatherToday", this::weather);
        routes.put("UserGroup/UserGroup", r -> s.seed.get("groups").deepCopy());
        routes.put("UserDevice/deviceAddrList", r -> list(devices(r.p("groupId"), d -> true), d -> s.deviceJson(d, null, null)));
        routes.put("UserDevice/allDevicesRealTimeData", r -> {
            Integer type = r.optI("type");
            return list(devices(r.p("groupId"), d -> type == null ? type(d) != 2 : type(d) == type), s::realTime);
        });
        routes.put("UserDevice/allDevicesAddrList", r -> list(devices(r.p("groupId"), d -> true), s::realTime));
        // weather and soil stations (1, 3); device settings of any type
        routes.put("UserDevice/WeatherDeviceRealData", r -> s.realTime(dev(r)));
        routes.put("UserDevice/UserDeviceParticulars", r -> s.deviceJson(dev(r), null, null));
        routes.put("UserDevice/WeatherDeviceHistory", r -> {
            Set<String> ids = csv(r.p("termId"));
            return rows(s.nodeHist, dev(r), r, o -> ids.isEmpty() || ids.contains(str(o, "termId")));
        });
        routes.put("UserDevice/getWeatherTerm", r -> {
            JsonObject[] dn = s.node(r.i("termId"));
            if (dn[1] == null) throw new ApiError(404, "节点不存在");
            return Store.nodeJson(dn[0], dn[1]);
        });
        routes.put("UserDevice/modWeatherTermData", this::modTerm);
        routes.put("UserDevice/modDevice", this::modDevice);
        routes.put("appv3/data/deletehistory", r -> {
            Set<String> ids = csv(r.req("ids"));
            s.nodeHist.removeIf(o -> ids.contains(str(o, "id")));
            s.factorHist.removeIf(o -> ids.contains(str(o, "id")));
            return "删除成功";
        });
        // insect-trap lamps (0, 6)
        routes.put("UserDevice/WormDeviceRealData", r -> one(s.wormReal(dev(r, 0, 6))));
        routes.put("UserDevice/wormOper", this::wormOper);
        routes.put("UserDevice/WormAutoModeDO", r -> {
            JsonObject d = dev(r, 0, 6);
            return merge(d.getAsJsonObject("wormConfig").deepCopy(), obj("deviceAddr", str(d, "deviceAddr"), "deviceState", Store.statusCode(s.status(d))));
        });
        routes.put("UserDevice/modWormAutoMode", this::wormConfig);
        routes.put("UserDevice/WormDeviceHistory", r -> rows(s.devHist, dev(r, 0, 6), r, o -> true));
        routes.put("UserDevice/EquipmentOperationRecord", r -> rows(s.opLogs, dev(r), r, o -> true));
        routes.put("UserDevice/WormAnalyzeReport", r -> rows(s.reports, dev(r, 0, 6), r, o -> "worm".equals(str(o, "_kind"))));
        routes.put("UserDevice/delWormReport", r -> deleteReports(r, "worm"));
        routes.put("UserDevice/getWormHistoryByGroup", r -> {
            Set<String> addrs = new LinkedHashSet<>();
            for (JsonObject d : devices(r.p("groupId"), d -> type(d) == 0 || type(d) == 6)) addrs.add(str(d, "deviceAddr"));
            return rows(s.reports, null, r, o -> "worm".equals(str(o, "_kind")) && addrs.contains(str(o, "deviceAddr")));
        });
        // spore traps (4)
        routes.put("UserDevice/sporeAnalyzerOverallData", r -> s.realTime(dev(r, 4)));
        routes.put("UserDevice/issuedInstructions", this::sporeOrder);
        routes.put("UserDevice/modeSwitch", r -> {
            JsonObject d = dev(r, 4);
            int mode = r.i("mode");
            if (mode != 1 && mode != 2) throw new ApiError(400, "无效的模式: " + mode);
            requireOnline(d);
            d.getAsJsonObject("sporeReal").addProperty("controlMode", mode == 1 ? "1" : "0");
            log(d, r, "工作模式|" + (mode == 1 ? "自动" : "手动"));
            return "指令下发成功";
        });
        routes.put("UserDevice/getSporeAnalyzerAutoMode", r -> {
            JsonObject d = dev(r, 4), o = d.getAsJsonObject("sporeConfig").deepCopy(), real = d.getAsJsonObject("sporeReal");
            o.addProperty("deviceAddr", str(d, "deviceAddr"));
            o.addProperty("controlMode", (int) num(str(real, "controlMode")));
            for (String[] m : SPORE) if (m[2] != null) o.addProperty(m[0], (int) num(str(real, m[2])));
            return o;
        });
        routes.put("UserDevice/updateAutoMode", this::sporeConfig);
        routes.put("UserDevice/getSporeAnalyzeHistoryData", r -> rows(s.devHist, dev(r, 4), r, o -> true));
        routes.put("UserDevice/getSporeAnalyzeReportData", r -> rows(s.reports, dev(r, 4), r, o -> "spore".equals(str(o, "_kind"))));
        routes.put("UserDevice/delSporeAnalyzerData", r -> deleteReports(r, "spore"));
        // cameras (2)
        routes.put("UserDevice/getDeviceCamera", r -> {
            JsonObject d = dev(r);
            if (!d.has("camera")) throw new ApiError(404, "该设备未配置摄像头");
            return merge(d.getAsJsonObject("camera").deepCopy(), obj("deviceAddr", d.get("deviceAddr"), "httpUrl", d.get("httpUrl"),
                    "rtmpUrl", d.get("rtmpUrl"), "playMode", d.get("playMode")));
        });
        // irrigation controllers (5)
        String irr = "UserDevice/deviceIrrigation/";
        routes.put(irr + "getAllDevice", r -> {
            Integer type = r.optI("deviceType");
            return list(devices("", d -> type == null || type(d) == type), d -> s.deviceJson(d, null, null));
        });
        routes.put(irr + "getDeviceByAddr", r -> s.deviceJson(dev(r, 5), null, null));
        routes.put(irr + "updataIrrigationDevice", this::irrigationDevice);
        routes.put(irr + "getIrrigationFactor", r -> s.deviceJson(dev(r, 5), r.p("factorType"), r.p("enabled")));
        routes.put(irr + "updateIrrigationFactor", this::factorConfig);
        routes.put(irr + "DeviceIrrigationOverallData", r -> one(s.realTime(dev(r, 5))));
        routes.put(irr + "workingCondition", this::workingCondition);
        routes.put(irr + "modeSwitch", this::irrigationMode);
        routes.put(irr + "getIrrigationControlRule", this::getRule);
        routes.put(irr + "updateIrrigationControlRule", this::saveRule);
        routes.put(irr + "getIrrigationControlTiming", r -> {
            String fid = r.req("factorId"), type = r.p("type");
            if (notBlank(type) && r.token != null) s.lastTimingQuery.put(r.token, new String[]{fid, type.trim()});
            JsonArray out = new JsonArray();
            for (JsonObject t : s.timings)
                if (str(t, "factorId").equals(fid) && (!notBlank(type) || str(t, "type").equals(type.trim()))) out.add(t.deepCopy());
            return out;
        });
        routes.put(irr + "updateIrrigationControlTiming", this::saveTiming);
        routes.put(irr + "getIrrigationHistoryData", r -> {
            Set<String> ids = csv(r.p("factorId"));
            return rows(s.factorHist, dev(r, 5), r, o -> ids.isEmpty() || ids.contains(str(o, "factorId")));
        });
        routes.put(irr + "getIrrigationOperationLog", r -> {
            Set<String> ids = csv(r.p("factorIds"));
            return rows(s.irrOps, dev(r, 5), r, o -> ids.isEmpty() || ids.contains(str(o, "factorId")));
        });
    }

    /** Answers one /Api/ request (path without the /Api/ prefix) with the text of the JSON envelope. */
    synchronized String handle(String path, String rawQuery, String token, String contentType, String body, String ip) {
        try {
            Function<Req, Object> h = routes.get(path.endsWith("/") ? path.substring(0, path.length() - 1) : path);
            if (h == null) throw new ApiError(404, "接口不存在: " + path);
            Req r = new Req(rawQuery, token, contentType, body, ip);
            Long exp = token == null ? null : s.tokens.get(token);
            if (!path.equals("customUser/Login") && (exp == null || exp < System.currentTimeMillis())) throw new ApiError(401, "登录已失效，请重新登录");
            Object data = h.apply(r);
            return envelope(200, "操作成功", data instanceof JsonElement ? (JsonElement) data
                    : data instanceof Boolean ? new JsonPrimitive((Boolean) data) : new JsonPrimitive(String.valueOf(data)));
        } catch (ApiError e) {
            return envelope(e.code, e.getMessage(), JsonNull.INSTANCE);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return envelope(500, "服务器内部错误: " + e, JsonNull.INSTANCE);
        }
    }

    String envelope(int code, String msg, JsonElement data) {
        return gson.toJson(obj("code", code, "msg", msg, "data", data));
    }

    // ---------------------------------------------------------------- handlers

    private Object login(Req r) {
        JsonObject a = s.account;
        if (!str(a, "loginName").equals(r.p("loginName")) || !str(a, "loginPwd").equals(r.p("loginPwd")))
            throw new ApiError(400, "用户名或密码错误");
        String token = UUID.randomUUID().toString().replace("-", "");
        long now = System.currentTimeMillis(), exp = now + 12 * Store.HOUR;
        s.tokens.put(token, exp);
        return obj("token", token, "expDate", exp, "currDate", now, "loginSign", r.p("loginSign") == null ? "" : r.p("loginSign"),
                "userName", str(a, "userName"));
    }

    private Object weather(Req r) {
        double lng, lat;
        try {
            String[] p = r.req("wgs84ll").split(",");
            lat = Double.parseDouble(p[0].trim());
            lng = Double.parseDouble(p[1].trim());
        } catch (RuntimeException e) {
            throw new ApiError(400, "坐标格式错误，应为 纬度,经度");
        }
        JsonObject best = null;
        double bestD = Double.MAX_VALUE;
        for (JsonObject c : objs(s.seed, "cities")) {
            double dx = (c.get("lng").getAsDouble() - lng) * Math.cos(Math.toRadians(lat)), dy = c.get("lat").getAsDouble() - lat;
            if (dx * dx + dy * dy < bestD) {
                bestD = dx * dx + dy * dy;
                best = c;
            }
        }
        LocalDate today = LocalDate.now(Store.ZONE);
        return merge(best.getAsJsonObject("weather").deepCopy(),
                obj("days", today.toString(), "week", "星期" + "一二三四五六日".charAt(today.getDayOfWeek().getValue() - 1)));
    }

    private Object modTerm(Req r) {
        JsonObject[] dn = s.node(r.i("termId"));
        if (dn[1] == null || (notBlank(r.p("deviceAddr")) && !r.p("deviceAddr").equals(str(dn[0], "deviceAddr")))) throw new ApiError(404, "节点不存在");
        JsonObject c = patch(dn[1], r, "termName", "temName", "humName", "temTag", "humTag", "temMax:n", "temMin:n", "humMax:n", "humMin:n", "digits:i");
        if (str(c, "termName").isEmpty()) throw new ApiError(400, "节点名称不能为空");
        if (num(str(c, "temMin")) > num(str(c, "temMax")) || num(str(c, "humMin")) > num(str(c, "humMax"))) throw new ApiError(400, "下限不能大于上限");
        merge(dn[1], c);
        return "修改成功";
    }

    private Object modDevice(Req r) {
        JsonObject d = dev(r), c = patch(d, r, "deviceName", "saveDateInterval:i", "offlineInterval:i");
        if (str(c, "deviceName").isEmpty()) throw new ApiError(400, "设备名称不能为空");
        merge(d, c);
        if (d.has("opLog")) log(d, r, "设备配置|设备名称:" + str(d, "deviceName") + "|保存间隔:" + str(d, "saveDateInterval")
                + "分钟|离线间隔:" + str(d, "offlineInterval") + "分钟");
        return "修改成功";
    }

    private Object wormOper(Req r) {
        JsonObject d = dev(r, 0, 6);
        String[] m = module(WORM, r.req("module"));
        int opt = r.i("opt");
        boolean mode = m[0].equals("mode");
        if (mode ? opt != 1 && opt != 2 : opt != 0 && opt != 1) throw new ApiError(400, "参数错误: opt");
        requireOnline(d);
        if (m[2] == null) s.addReport(str(d, "deviceAddr"), "worm", System.currentTimeMillis(), false);
        else d.getAsJsonObject("wormReal").addProperty(m[2], opt);
        log(d, r, m[1] + "|" + (mode ? (opt == 1 ? "自动" : "手动") : opt == 1 ? "开启" : "关闭"));
        return "指令下发成功";
    }

    private Object wormConfig(Req r) {
        JsonObject d = dev(r, 0, 6), c = patch(d.getAsJsonObject("wormConfig"), r, "beginTime", "runHour:i", "attractWormTime:i",
                "insecticideHum:d", "insecticideHumHystersis:d", "dryingHum:d", "dryingHumHystersis:d");
        c.addProperty("beginTime", hhmmss(str(c, "beginTime")));
        if (orInt(c, "runHour", 1) < 1 || orInt(c, "runHour", 1) > 12) throw new ApiError(400, "运行时长应为1-12小时");
        d.add("wormConfig", c);
        log(d, r, "自动模式配置|开始时间:" + str(c, "beginTime") + "|运行时长:" + str(c, "runHour") + "小时|诱杀时长:" + str(c, "attractWormTime")
                + "分钟|杀虫湿度:" + str(c, "insecticideHum") + "%|烘干湿度:" + str(c, "dryingHum") + "%");
        return "保存成功";
    }

    private Object deleteReports(Req r, String kind) {
        Set<String> ids = csv(r.req("recordId"));
        s.reports.removeIf(o -> kind.equals(str(o, "_kind")) && ids.contains(str(o, "recordId")));
        return Boolean.TRUE;
    }

    private Object sporeOrder(Req r) {
        JsonObject d = dev(r, 4);
        String[] m = module(SPORE, r.req("module"));
        int opt = r.i("opt");
        if (opt != 0 && opt != 1) throw new ApiError(400, "参数错误: opt");
        requireOnline(d);
        if (m[2] == null) s.addReport(str(d, "deviceAddr"), "spore", System.currentTimeMillis(), false);
        else d.getAsJsonObject("sporeReal").addProperty(m[2], String.valueOf(opt));
        log(d, r, m[1] + "|" + (opt == 1 ? "开启" : "关闭"));
        return "指令下发成功";
    }

    private static String[] module(String[][] table, String module) {
        for (String[] m : table) if (m[0].equals(module)) return m;
        throw new ApiError(400, "未知的操作模块: " + module);
    }

    private Object sporeConfig(Req r) {
        JsonObject d = dev(r, 4), c = patch(d.getAsJsonObject("sporeConfig"), r, "beginTime", "runHour", "workInterval", "samplingTime",
                "pulseUpperLimit:i", "singlePulse:i");
        c.addProperty("beginTime", hhmmss(str(c, "beginTime")));
        for (String k : List.of("runHour", "workInterval", "samplingTime"))
            if (!str(c, k).matches("\\d{1,2},\\d{1,2}")) throw new ApiError(400, "参数格式错误: " + k + " 应为\"时,分\"");
        d.add("sporeConfig", c);
        merge(d.getAsJsonObject("sporeReal"), obj("PulseCurrent", str(c, "singlePulse"), "motorPulse", "0," + str(c, "pulseUpperLimit")));
        log(d, r, "定时设置|开始时间:" + str(c, "beginTime") + "|运行时长:" + str(c, "runHour") + "|工作间隔:" + str(c, "workInterval")
                + "|采样时间:" + str(c, "samplingTime"));
        return "保存成功";
    }

    private Object irrigationDevice(Req r) {
        JsonObject d = dev(r, 5), c = patch(d, r, "deviceName", "alertDataStatus", "saveDateInterval:i", "offlineInterval:i",
                "phoneOfflineNotification:i", "phoneAlarmInterval:i", "phoneMaxSendingNumber:i", "emailOfflineNotification:i",
                "emailAlarmInterval:i", "emailMaxSendingNumber:i");
        if (str(c, "deviceName").isEmpty()) throw new ApiError(400, "设备名称不能为空");
        Set<String> phones = csv(r.p("phone")), emails = csv(r.p("email"));
        if (r.p("phone") != null || r.p("email") != null) {
            JsonArray contacts = new JsonArray();
            for (String p : phones) contacts.add(obj("contactType", 1, "contact", p));
            for (String e : emails) contacts.add(obj("contactType", 2, "contact", e));
            c.add("irrigationContactDOList", contacts);
        }
        merge(d, c);
        return "修改成功";
    }

    private Object factorConfig(Req r) {
        JsonObject f = s.factor(r.req("factorId"));
        if (f == null || (notBlank(r.p("deviceAddr")) && !r.p("deviceAddr").equals(str(f, "_dev")))) throw new ApiError(404, "因子不存在: " + r.p("factorId"));
        JsonObject c = patch(f, r, "factorName", "unit", "nodeType:i", "digits:i", "electricLowerlimit:i", "smsEnabled:i", "emailEnabled:i",
                "offlineAlarmingSwitch:i", "electricLimitSwitch:i", "excessAlarmingSwitch:i", "coefficient:d", "offset:d", "upperLimit:d", "lowerLimit:d");
        if (str(c, "factorName").isEmpty()) throw new ApiError(400, "因子名称不能为空");
        if (num(str(c, "lowerLimit")) > num(str(c, "upperLimit"))) throw new ApiError(400, "下限不能大于上限");
        merge(f, c);
        irrOp(f, "-1", "修改因子配置");
        return "修改成功";
    }

    /** Opens ("1") or closes (any other mode) the listed valves; they switch to manual mode. */
    private Object workingCondition(Req r) {
        JsonObject d = dev(r, 5);
        List<JsonObject> fs = factors(r, d);
        String v = r.i("mode") == 1 ? "1" : "0";
        for (JsonObject f : fs) if (!Store.valve(f)) throw new ApiError(400, "传感器不能执行开关操作: " + str(f, "factorName"));
        for (JsonObject f : fs) if (!Store.factorOnline(d, f)) throw new ApiError(500, OFFLINE);
        long now = System.currentTimeMillis();
        for (JsonObject f : fs) {
            merge(f, obj("valveStatus", v, "factorMode", "1"));
            irrOp(f, v, null);
            s.addFactorRow(f, v, now, Math.max(1, orInt(f, "signal", 20)));
        }
        return "指令下发成功";
    }

    private Object irrigationMode(Req r) {
        JsonObject d = dev(r, 5);
        List<JsonObject> fs = factors(r, d);
        int mode = r.i("mode");
        if (mode < 0 || mode > 5) throw new ApiError(400, "无效的模式: " + mode);
        for (JsonObject f : fs) if (!Store.factorOnline(d, f)) throw new ApiError(500, OFFLINE);
        for (JsonObject f : fs) {
            f.addProperty("factorMode", String.valueOf(mode));
            irrOp(f, "-1", "切换模式:" + mode);
        }
        return "模式切换成功";
    }

    private Object getRule(Req r) {
        JsonArray out = new JsonArray();
        JsonObject rule = s.rules.get(r.req("factorId"));
        if (rule != null) out.add(rule.deepCopy());
        return out;
    }

    /** Stores the posted AutoModelConditionBean for its factorId (id kept). */
    private Object saveRule(Req r) {
        JsonObject b = r.body(), f = s.factor(r.req("factorId"));
        if (f == null) throw new ApiError(404, "因子不存在: " + r.p("factorId"));
        if (!b.has("listIrrigationControlRule") || !b.get("listIrrigationControlRule").isJsonArray()) b.add("listIrrigationControlRule", new JsonArray());
        for (JsonObject c : objs(b, "listIrrigationControlRule")) {
            if (!str(c, "rule").matches("[1-8]")) throw new ApiError(400, "条件规则错误: " + str(c, "rule"));
        }
        JsonObject old = s.rules.get(str(f, "factorId"));
        JsonObject fixed = obj("factorId", str(f, "factorId"), "deviceAddr", notBlank(str(b, "deviceAddr")) ? str(b, "deviceAddr") : str(f, "_dev"),
                "id", old != null && old.has("id") ? old.get("id").getAsInt() : s.nextId++,
                "action", b.has("action") ? null : -1, "rulesRelationship", b.has("rulesRelationship") ? null : 1);
        s.rules.put(str(f, "factorId"), merge(b, fixed));
        irrOp(f, "-1", "修改自动控制规则");
        return "保存成功";
    }

    /** Replaces the timing list of (factorId, type) taken from the posted rows, or from this client's last read when empty. */
    private Object saveTiming(Req r) {
        JsonObject b = r.body();
        if (!b.has("irrigationControlTiming") || !b.get("irrigationControlTiming").isJsonArray()) throw new ApiError(400, "缺少参数: irrigationControlTiming");
        List<JsonObject> rows = objs(b, "irrigationControlTiming");
        String fid = rows.isEmpty() ? null : str(rows.get(0), "factorId");
        int type = rows.isEmpty() ? -1 : orInt(rows.get(0), "type", -1);
        for (JsonObject t : rows) {
            if (!fid.equals(str(t, "factorId")) || type != orInt(t, "type", -1)) throw new ApiError(400, "定时列表中的因子或类型不一致");
            if (type != 0 && type != 1) throw new ApiError(400, "参数错误: type");
            int action = orInt(t, type == 0 ? "dataModeAction" : "weekModeAction", -1), day = orInt(t, "weekModeDay", 1);
            if (action < -1 || action > 1) throw new ApiError(400, "参数错误: 动作应为-1、0或1");
            if (type == 1 && (day < 1 || day > 7)) throw new ApiError(400, "参数错误: weekModeDay");
        }
        if (fid == null) {
            String[] last = r.token == null ? null : s.lastTimingQuery.get(r.token);
            if (last == null) throw new ApiError(400, "缺少参数: factorId");
            fid = last[0];
            type = (int) num(last[1]);
        }
        JsonObject f = s.factor(fid);
        if (f == null) throw new ApiError(404, "因子不存在: " + fid);
        final int ty = type;
        s.timings.removeIf(t -> str(t, "factorId").equals(str(f, "factorId")) && orInt(t, "type", -1) == ty);
        for (JsonObject t : rows) {
            if (!t.has("id") || t.get("id").isJsonNull()) t.addProperty("id", s.nextId++);
            t.addProperty("deviceAddr", str(f, "_dev"));
            s.timings.add(t);
        }
        irrOp(f, "-1", ty == 0 ? "修改定点定时" : "修改星期定时");
        return "保存成功";
    }

    // ---------------------------------------------------------------- helpers

    /** The device named by deviceAddr: 400 when absent, 404 when unknown or not of one of the given types. */
    private JsonObject dev(Req r, int... types) {
        JsonObject d = s.device(r.req("deviceAddr"));
        if (d == null) throw new ApiError(404, "设备不存在: " + r.p("deviceAddr"));
        for (int t : types) if (t == type(d)) return d;
        if (types.length > 0) throw new ApiError(404, "设备类型不支持该操作");
        return d;
    }

    private static void requireOnline(JsonObject d) {
        if (!Store.online(d)) throw new ApiError(500, OFFLINE);
    }

    private List<JsonObject> factors(Req r, JsonObject d) {
        List<JsonObject> out = new ArrayList<>();
        for (String id : csv(r.req("factorId"))) {
            JsonObject f = s.factor(id);
            if (f == null || !str(f, "_dev").equals(str(d, "deviceAddr"))) throw new ApiError(404, "因子不存在: " + id);
            out.add(f);
        }
        return out;
    }

    /**
     * A copy of target with the request's values for the listed keys that are present: "k" string, "k:i" integer,
     * "k:d" number, "k:n" number kept as a string (DeviceNode limits).
     */
    private static JsonObject patch(JsonObject target, Req r, String... keys) {
        JsonObject c = target.deepCopy();
        for (String spec : keys) {
            String k = spec.split(":")[0], kind = spec.contains(":") ? spec.split(":")[1] : "s";
            if (r.p(k) == null) continue;
            if (kind.equals("s")) c.addProperty(k, r.p(k).trim());
            else if (kind.equals("i") && r.optI(k) != null) c.addProperty(k, r.optI(k));
            else if (r.optD(k) != null) {
                if (kind.equals("d")) c.addProperty(k, Double.parseDouble(fmtNum(r.optD(k))));
                else c.addProperty(k, fmtNum(r.optD(k)));
            }
        }
        return c;
    }

    private void log(JsonObject d, Req r, String value) {
        s.addOpLog(str(d, "deviceAddr"), value, r.ip, System.currentTimeMillis());
        s.sortEvents();
    }

    private void irrOp(JsonObject f, String content, String remark) {
        s.addIrrOp(f, content, "APP", remark, System.currentTimeMillis());
        s.sortEvents();
    }

    static Set<String> csv(String v) {
        Set<String> out = new LinkedHashSet<>();
        if (v != null) for (String p : v.split(",")) if (!p.trim().isEmpty()) out.add(p.trim());
        return out;
    }

    private List<JsonObject> devices(String groupIds, Predicate<JsonObject> keep) {
        Set<String> groups = csv(groupIds);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject d : objs(s.seed, "devices")) if ((groups.isEmpty() || groups.contains(str(d, "groupId"))) && keep.test(d)) out.add(d);
        return out;
    }

    private static JsonArray list(List<JsonObject> in, Function<JsonObject, JsonObject> f) {
        JsonArray out = new JsonArray();
        for (JsonObject o : in) out.add(f.apply(o));
        return out;
    }

    private static JsonArray one(JsonObject o) {
        JsonArray a = new JsonArray();
        a.add(o);
        return a;
    }

    /** Rows of one device (any when null) with time inside [startTime or beginTime, endTime], in the list's order. */
    private JsonArray rows(List<JsonObject> list, JsonObject d, Req r, Predicate<JsonObject> keep) {
        long from, to;
        try {
            Long x = Store.parseTime(notBlank(r.p("startTime")) ? r.p("startTime") : r.p("beginTime")), y = Store.parseTime(r.p("endTime"));
            from = x == null ? Long.MIN_VALUE : x;
            to = y == null ? Long.MAX_VALUE : y;
        } catch (IllegalArgumentException e) {
            throw new ApiError(400, "时间格式错误: " + e.getMessage());
        }
        JsonArray out = new JsonArray();
        for (JsonObject o : list) {
            long t = o.has("_ts") ? o.get("_ts").getAsLong() : o.get("createTimeStamp").getAsLong();
            if (t >= from && t <= to && (d == null || str(d, "deviceAddr").equals(str(o, "deviceAddr"))) && keep.test(o)) out.add(s.rowJson(o));
        }
        return out;
    }

    private static String hhmmss(String v) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(\\d{1,2}):(\\d{1,2})(?::(\\d{1,2}))?").matcher(v.trim());
        int h = m.matches() ? Integer.parseInt(m.group(1)) : 99, min = m.matches() ? Integer.parseInt(m.group(2)) : 0;
        int sec = m.matches() && m.group(3) != null ? Integer.parseInt(m.group(3)) : 0;
        if (h > 23 || min > 59 || sec > 59) throw new ApiError(400, "开始时间格式错误，应为 HH:mm:ss");
        return String.format(Locale.ROOT, "%02d:%02d:%02d", h, min, sec);
    }
}
