/* Part of the stand-in for the remote IoT platform (stubs/server, see StandInServer): its in-memory data. */
package standin.server;

import com.google.gson.*;
import java.io.*;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.*;

/**
 * The stand-in's data: the seed (devices with nodes, factors, configs; rules, timings, cities) plus rows generated
 * from it at load time relative to now (history series, image reports, operation logs), and the bean-shaped JSON
 * views the endpoints answer. Keys of stored rows that start with "_" are internal and never sent.
 */
final class Store {
    static final long HOUR = 3_600_000L, DAY = 24 * HOUR;
    static final ZoneId ZONE = ZoneId.systemDefault();
    private static final DateTimeFormatter FMT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Set<String> RUNTIME_KEYS = Set.of("sim", "openHours", "online", "offlineHours", "electricQuantity",
            "signal", "factorMode", "valveStatus");

    final String server;            // http://127.0.0.1:<port>
    JsonObject seed, account, hist;
    long now, t0, step;             // load time, latest sampling instant, sampling step (ms)
    int nextId;
    final List<JsonObject> nodeHist = new ArrayList<>();    // #10 DeviceNodeHisData, oldest first
    final List<JsonObject> factorHist = new ArrayList<>();  // #45 IrrigateFactorHisDataBean, oldest first
    final List<JsonObject> devHist = new ArrayList<>();     // #19 worm / #29 spore history, oldest first
    final List<JsonObject> reports = new ArrayList<>();     // #21/#23 worm, #30 spore images (_kind), newest first
    final List<JsonObject> opLogs = new ArrayList<>();      // #20 worm/spore operation records, newest first
    final List<JsonObject> irrOps = new ArrayList<>();      // #46 irrigation operation log, newest first
    final List<JsonObject> timings = new ArrayList<>();     // #43
    final Map<String, JsonObject> rules = new LinkedHashMap<>(); // #41, one per valve factorId
    final Map<String, Long> tokens = new HashMap<>();       // token -> expiry (ms)
    final Map<String, String[]> lastTimingQuery = new HashMap<>(); // token -> {factorId, type}

    Store(String server) {
        this.server = server;
        load();
    }

    /** (Re)loads the seed and regenerates every derived row; forgets tokens. */
    void load() {
        try (InputStream in = Store.class.getClassLoader().getResourceAsStream("standin/seed.json")) {
            if (in == null) throw new IllegalStateException("standin/seed.json is not on the class path");
            String text = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).toString();
            seed = JsonParser.parseString(text.replace("{server}", server)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        account = seed.getAsJsonObject("account");
        hist = seed.getAsJsonObject("history");
        for (List<JsonObject> l : List.of(nodeHist, factorHist, devHist, reports, opLogs, irrOps, timings)) l.clear();
        rules.clear();
        tokens.clear();
        lastTimingQuery.clear();
        nextId = 1;
        now = System.currentTimeMillis();
        step = hist.get("stepMinutes").getAsLong() * 60_000L;
        t0 = now / step * step;
        for (JsonObject d : objs(seed, "devices")) for (JsonObject f : objs(d, "factors")) f.addProperty("_dev", str(d, "deviceAddr"));
        for (long t = t0 - hist.get("days").getAsLong() * DAY; t <= t0; t += step) {
            String ct = fmt(t);
            for (JsonObject d : objs(seed, "devices")) sample(d, t, ct);
        }
        for (JsonObject d : objs(seed, "devices")) events(d);
        for (JsonObject r : objs(seed, "rules")) {
            r.addProperty("id", nextId++);
            rules.put(str(r, "factorId"), r);
        }
        for (JsonObject t : objs(seed, "timings")) {
            t.addProperty("id", nextId++);
            t.addProperty("deviceAddr", str(factor(str(t, "factorId")), "_dev"));
            timings.add(t);
        }
        sortEvents();
    }

    /** Reports and operation logs are kept newest first; history series stay oldest first. */
    void sortEvents() {
        Comparator<JsonObject> newestFirst = Comparator.comparingLong(o -> -o.get("_ts").getAsLong());
        for (List<JsonObject> l : List.of(reports, opLogs, irrOps)) l.sort(newestFirst);
    }

    // ---------------------------------------------------------------- generation

    /** One sampling instant of one device: node rows, factor rows or a worm/spore history row. */
    private void sample(JsonObject d, long t, String ct) {
        if (t > lastSample(d)) return;
        String addr = str(d, "deviceAddr");
        int type = type(d), h = hourOf(t);
        if (type == 1 || type == 3) {
            for (JsonObject n : objs(d, "terms")) {
                int nt = n.get("nodeType").getAsInt();
                double tem = nt == 3 ? 0 : nodeValue(n, "tem", t), hum = nt == 1 || nt == 3 ? nodeValue(n, "hum", t) : 0;
                boolean alarm = nodeAlarm(n, "tem", tem) != null || nodeAlarm(n, "hum", hum) != null;
                nodeHist.add(obj("id", String.valueOf(nextId++), "deviceAddr", addr, "termId", n.get("termId").getAsInt(), "tem", tem,
                        "hum", hum, "text", nt == 5 || nt == 8 ? str(n, tem >= 0.5 ? "switchOnText" : "switchOffText") : null,
                        "isAlarm", alarm ? 1 : 0, "createTime", ct, "createTimeStamp", t));
            }
        } else if (type == 5) {
            for (JsonObject f : objs(d, "factors")) {
                if (t > factorLast(d, f)) continue;
                int signal = orInt(f, "signal", 0) == 0 ? 20 : orInt(f, "signal", 0);
                addFactorRow(f, factorValue(f, t), t, (int) Math.max(1, Math.min(31, signal + Math.round(2 * rnd(str(f, "factorId"), t)))));
            }
        } else if (type == 0 || type == 6) {
            JsonObject w = d.getAsJsonObject("wormReal");
            double sun = Math.max(0, Math.sin(2 * Math.PI * (h - 6) / 24));
            devHist.add(obj("recordId", nextId++, "deviceAddr", addr, "createTime", ct, "_ts", t, "value", String.format(Locale.ROOT,
                    "杀虫仓温度:%.1f℃|烘干仓温度:%.1f℃|光照度:%dLux|电池电量:%d%%", num(str(w, "insecticideTem")) + 2 * rnd(addr + "i", t),
                    num(str(w, "dryingTem")) + 2 * rnd(addr, t), Math.round(sun * (orInt(w, "illum", 0) + 20000)), orInt(w, "cell", 0))));
        } else if (type == 4) {
            JsonObject s = d.getAsJsonObject("sporeReal");
            long total = Math.max(0, (long) num(str(s, "PulseTotal")) - (t0 - t) / HOUR * 50);
            devHist.add(obj("recordId", nextId++, "deviceAddr", addr, "createTime", ct, "_ts", t, "value",
                    String.format(Locale.ROOT, "控制模式:%s|单圈脉冲:%s|累计脉冲:%d|载玻带电机:%s|环境温度:%.1f℃", "1".equals(str(s, "controlMode")) ? "自动" : "手动",
                            str(s, "PulseCurrent"), total, h >= 8 && h < 10 ? "运行" : "停止", 22 + 5 * Math.sin(2 * Math.PI * (h - 9) / 24) + rnd(addr, t))));
        }
    }

    void addFactorRow(JsonObject f, String value, long t, int signal) {
        factorHist.add(obj("id", nextId++, "deviceAddr", str(f, "_dev"), "factorId", str(f, "factorId"), "createTime", fmt(t),
                "createTimeStamp", t, "value", value, "valueText", valve(f) ? ("1".equals(value) ? "开启" : "关闭") : null,
                "electricQuantity", orInt(f, "electricQuantity", 0), "signal", signal, "alarming", alarmBits(f, value, true)));
    }

    /** Image reports and operation records (worm/spore), timed valve operations (irrigation) of one device. */
    private void events(JsonObject d) {
        String addr = str(d, "deviceAddr");
        int type = type(d), made = 0;
        long last = Math.min(now, lastSample(d));
        LocalDate today = LocalDate.now(ZONE);
        if (type == 0 || type == 6 || type == 4) {
            for (int i = 0; i < hist.get("reportDays").getAsInt(); i++) {
                long t = ms(today.minusDays(i).atTime(hist.get("reportHour").getAsInt() + (type == 4 ? 4 : 0), 0));
                if (t <= last) addReport(addr, type == 4 ? "spore" : "worm", t, made++ >= hist.get("unanalysed").getAsInt());
            }
            for (int i = 0; i < hist.get("opLogDays").getAsInt(); i++)
                for (JsonElement e : d.getAsJsonArray("opLog")) {
                    long t = ms(today.minusDays(i).atTime(LocalTime.parse(e.getAsJsonArray().get(0).getAsString())));
                    if (t <= last) addOpLog(addr, e.getAsJsonArray().get(1).getAsString(), "127.0.0.1", t);
                }
        }
        for (JsonObject f : objs(d, "factors")) {
            if (!f.has("openHours")) continue;
            long fl = Math.min(now, factorLast(d, f));
            for (int i = 0; i < hist.get("timingOpDays").getAsInt(); i++)
                for (JsonElement h : f.getAsJsonArray("openHours")) {
                    long open = ms(today.minusDays(i).atTime(h.getAsInt(), 0));
                    if (open <= fl) addIrrOp(f, "1", "定时", null, open);
                    if (open + HOUR <= fl) addIrrOp(f, "0", "定时", null, open + HOUR);
                }
        }
    }

    /** An image record; analysed ones carry insect/spore counts and boxes (fractions of the 640x480 picture). */
    void addReport(String addr, String kind, long t, boolean analysed) {
        List<String> imgs = new ArrayList<>();
        for (JsonObject e : objs(seed, "images")) if (str(e, "name").startsWith(kind)) imgs.add(str(e, "name"));
        JsonArray data = new JsonArray(), coord = new JsonArray(), names = seed.getAsJsonArray(kind + "Names");
        for (int k = 0; analysed && k < names.size(); k++) {
            double p = rnd(addr + k, t);
            if (p < -0.3) continue;
            int count = 1 + (int) Math.round((p + 1) * 4);
            data.add(obj("name", names.get(k).getAsString(), "num", count));
            for (int b = 0; b < Math.min(count, 3); b++) {
                double x = round(0.05 + 0.4 * (1 + rnd(addr + k + "x" + b, t)), 3), y = round(0.05 + 0.4 * (1 + rnd(addr + k + "y" + b, t)), 3);
                coord.add(obj("x", x, "y", y, "ex", round(x + 0.08, 3), "ey", round(y + 0.1, 3), "name", names.get(k).getAsString(),
                        "naturalWidth", 640, "naturalHeight", 480));
            }
        }
        int id = nextId++;
        reports.add(obj("recordId", id, "deviceAddr", addr, "_kind", kind, "_img", imgs.get(id % imgs.size()), "_ts", t,
                "createTime", fmt(t), "isAnalyse", analysed ? 2 : 1, "verifyTime", analysed ? fmt(t + 15 * 60_000L) : "",
                "analyst", analysed ? "系统识别" : "", "remark", "", "analyseData", data.toString(), "analyseCoord", coord.toString()));
    }

    void addOpLog(String addr, String value, String ip, long t) {
        opLogs.add(obj("recordId", nextId++, "deviceAddr", addr, "value", value, "userName", str(account, "userName"),
                "userId", str(account, "userId"), "createTime", fmt(t), "ip", ip, "_ts", t));
    }

    void addIrrOp(JsonObject f, String content, String source, String remark, long t) {
        irrOps.add(obj("id", nextId++, "deviceAddr", str(f, "_dev"), "factorId", str(f, "factorId"), "operationContent", content,
                "operationSource", source, "remark", remark, "createTime", fmt(t), "_ts", t));
    }

    // ---------------------------------------------------------------- simulation and derived state

    long lastSample(JsonObject d) {
        return online(d) ? t0 : t0 - orInt(d, "offlineHours", 24) * HOUR / step * step;
    }

    long factorLast(JsonObject d, JsonObject f) {
        long l = lastSample(d);
        return f.get("online").getAsBoolean() ? l : Math.min(l, t0 - orInt(f, "offlineHours", 24) * HOUR / step * step);
    }

    /** sim = [base, daily amplitude (peak at 15:00), noise, lowest, highest]. */
    static double simulate(JsonArray p, String key, long t) {
        double v = p.get(0).getAsDouble() + p.get(1).getAsDouble() * Math.sin(2 * Math.PI * (hourOf(t) - 9) / 24)
                + p.get(2).getAsDouble() * rnd(key, t);
        if (p.size() > 3) v = Math.max(p.get(3).getAsDouble(), v);
        return p.size() > 4 ? Math.min(p.get(4).getAsDouble(), v) : v;
    }

    /** A node channel ("tem"/"hum") at time t; switch nodes (nodeType 5/8) give 0 or 1. */
    static double nodeValue(JsonObject n, String ch, long t) {
        JsonObject sim = n.getAsJsonObject("sim");
        if (sim == null || !sim.has(ch)) return 0;
        double v = simulate(sim.getAsJsonArray(ch), n.get("termId").getAsString() + ch, t);
        int nt = n.get("nodeType").getAsInt();
        return nt == 5 || nt == 8 ? (v >= 0.5 ? 1 : 0) : round(v, orInt(n, "digits", 1));
    }

    /** Alarm text when a shown channel's value is outside its node limits, else null. */
    static String nodeAlarm(JsonObject n, String ch, double v) {
        int nt = n.get("nodeType").getAsInt();
        if (nt == 5 || nt == 8 || (ch.equals("tem") && nt == 3) || (ch.equals("hum") && nt != 1 && nt != 3)) return null;
        double max = num(str(n, ch + "Max")), min = num(str(n, ch + "Min"));
        if (v <= max && v >= min) return null;
        return str(n, ch + "Name") + (v > max ? "超过上限" : "低于下限") + ": " + fmtNum(v) + str(n, ch + "Tag") + " (" + fmtNum(min) + "~" + fmtNum(max) + ")";
    }

    /** A factor's value at time t: valves "1" during their openHours, sensors simulated * coefficient + offset. */
    static String factorValue(JsonObject f, long t) {
        if (valve(f)) {
            for (JsonElement h : f.getAsJsonArray("openHours")) if (h.getAsInt() == hourOf(t)) return "1";
            return "0";
        }
        double v = simulate(f.getAsJsonArray("sim"), str(f, "factorId"), t) * num(str(f, "coefficient")) + num(str(f, "offset"));
        return BigDecimal.valueOf(v).setScale(orInt(f, "digits", 1), RoundingMode.HALF_UP).toPlainString();
    }

    /** Alarm bits: 1 value outside the limits, 2 battery below electricLowerlimit, 4 offline; each only when its switch is 1. */
    static int alarmBits(JsonObject f, String value, boolean online) {
        int bits = 0;
        double v = num(value);
        if (!valve(f) && orInt(f, "excessAlarmingSwitch", 0) == 1 && (v > num(str(f, "upperLimit")) || v < num(str(f, "lowerLimit")))) bits |= 1;
        if (orInt(f, "electricLimitSwitch", 0) == 1 && orInt(f, "electricQuantity", 100) < orInt(f, "electricLowerlimit", 0)) bits |= 2;
        if (!online && orInt(f, "offlineAlarmingSwitch", 0) == 1) bits |= 4;
        return bits;
    }

    static boolean valve(JsonObject f) {
        return f.get("factorType").getAsInt() == 2;
    }

    static int type(JsonObject d) {
        return d.get("deviceType").getAsInt();
    }

    static boolean online(JsonObject d) {
        return d.get("online").getAsBoolean();
    }

    static boolean factorOnline(JsonObject d, JsonObject f) {
        return online(d) && f.get("online").getAsBoolean();
    }

    /** "online" / "offline" / "alarm", computed from the current data. */
    String status(JsonObject d) {
        if (!online(d)) return "offline";
        switch (type(d)) {
            case 0: case 6: return orInt(d.getAsJsonObject("wormReal"), "cell", 100) < 20 ? "alarm" : "online";
            case 4: return "1".equals(str(d.getAsJsonObject("sporeReal"), "SwitchStatus")) ? "alarm" : "online";
            case 1: case 3:
                for (JsonElement e : termBeans(d)) for (JsonObject v : objs(e.getAsJsonObject(), "nodedata"))
                    if (v.get("alarm").getAsBoolean()) return "alarm";
                return "online";
            case 5:
                for (JsonElement e : factorItems(d)) if (!"0".equals(str(e.getAsJsonObject(), "alarming"))) return "alarm";
                return "online";
            default: return "online";
        }
    }

    static int statusCode(String s) {
        return "online".equals(s) ? 1 : "alarm".equals(s) ? 2 : 0;
    }

    // ---------------------------------------------------------------- bean-shaped views

    /** Device (#5, #9, #33, #34, #36); factors filtered by factorType / enabled when those are not blank. */
    JsonObject deviceJson(JsonObject d, String factorType, String enabled) {
        JsonObject o = new JsonObject();
        for (String k : List.of("deviceAddr", "deviceName", "deviceType", "groupId", "lng", "lat", "saveDateInterval", "offlineInterval", "city"))
            o.add(k, d.get(k));
        String group = "";
        for (JsonObject g : objs(seed, "groups")) if (str(g, "groupId").equals(str(d, "groupId"))) group = str(g, "groupName");
        o.addProperty("groupName", group);
        o.addProperty("deviceStatus", statusCode(status(d)));
        o.addProperty("createTime", fmt(now - orInt(d, "createDays", 100) * DAY));
        if (type(d) == 2) for (String k : List.of("playMode", "httpUrl", "rtmpUrl")) o.add(k, d.get(k));
        JsonArray terms = new JsonArray(), fs = new JsonArray();
        for (JsonObject n : objs(d, "terms")) terms.add(nodeJson(d, n));
        for (JsonObject f : objs(d, "factors"))
            if ((!notBlank(factorType) || factorType.equals(str(f, "factorType"))) && (!notBlank(enabled) || enabled.equals(str(f, "enabled"))))
                fs.add(factorJson(d, f));
        o.add("terms", terms);
        o.add("irrigationFactorDOS", fs);
        if (type(d) == 5) for (String k : List.of("alertDataStatus", "phoneOfflineNotification", "phoneAlarmInterval", "phoneMaxSendingNumber",
                "emailOfflineNotification", "emailAlarmInterval", "emailMaxSendingNumber", "irrigationContactDOList"))
            o.add(k, d.get(k).deepCopy());
        return o;
    }

    /** DeviceNode (#9 terms, #11). */
    static JsonObject nodeJson(JsonObject d, JsonObject n) {
        JsonObject o = n.deepCopy();
        o.remove("sim");
        o.addProperty("deviceAddr", str(d, "deviceAddr"));
        return o;
    }

    /** IrrigationFactorBean (#36 irrigationFactorDOS). */
    JsonObject factorJson(JsonObject d, JsonObject f) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, JsonElement> e : f.entrySet())
            if (!e.getKey().startsWith("_") && !RUNTIME_KEYS.contains(e.getKey())) o.add(e.getKey(), e.getValue().deepCopy());
        return merge(o, obj("deviceAddr", str(d, "deviceAddr"), "createTime", fmt(now - orInt(d, "createDays", 100) * DAY)));
    }

    /** TermBean list of a station (real-time). */
    JsonArray termBeans(JsonObject d) {
        JsonArray out = new JsonArray();
        boolean on = online(d);
        long t = lastSample(d);
        for (JsonObject n : objs(d, "terms")) {
            int nt = n.get("nodeType").getAsInt(), id = n.get("termId").getAsInt();
            boolean enabled = orInt(n, "enabled", 1) == 1;
            JsonArray data = new JsonArray();
            for (String ch : nt == 1 ? List.of("tem", "hum") : nt == 3 ? List.of("hum") : List.of("tem")) {
                double v = nodeValue(n, ch, t);
                String alarm = on ? nodeAlarm(n, ch, v) : null;
                data.add(obj("value", nt == 5 || nt == 8 ? str(n, v >= 0.5 ? "switchOnText" : "switchOffText")
                                : BigDecimal.valueOf(v).setScale(orInt(n, "digits", 1), RoundingMode.HALF_UP).toPlainString() + str(n, ch + "Tag"),
                        "alarm", alarm != null, "alarmMsg", alarm == null ? "" : str(n, "termName") + " " + alarm));
            }
            out.add(obj("id", id, "deviceAdress", str(d, "deviceAddr"), "termName", str(n, "termName"),
                    "nodeType", nt == 1 ? 3 : nt == 3 ? 2 : 1, "enable", enabled, "online", on, "pos", out.size(), "nodedata", data));
        }
        return out;
    }

    /** FactorItemBean list of an irrigation controller (real-time), enabled factors only. */
    JsonArray factorItems(JsonObject d) {
        JsonArray out = new JsonArray();
        for (JsonObject f : objs(d, "factors")) {
            if (orInt(f, "enabled", 1) != 1) continue;
            boolean on = factorOnline(d, f);
            String value = valve(f) ? str(f, "valveStatus") : factorValue(f, factorLast(d, f));
            int bits = alarmBits(f, value, on);
            List<String> texts = new ArrayList<>();
            for (int b = 0; b < 3; b++) if ((bits & 1 << b) != 0) texts.add(new String[]{"数值超限: " + value + str(f, "unit"), "电量过低", "设备离线"}[b]);
            out.add(obj("factorId", str(f, "factorId"), "factorName", str(f, "factorName"), "factorNo", str(f, "factorNo"),
                    "factorType", str(f, "factorType"), "factorValue", value, "factorStatus", !on ? "offline" : (bits & 3) != 0 ? "alarm" : "online",
                    "factorMode", str(f, "factorMode"), "valveStatus", str(f, "valveStatus"), "alarming", String.valueOf(bits),
                    "alarmingValue", String.join("，", texts), "electricQuantity", str(f, "electricQuantity"), "factorSignal", on ? str(f, "signal") : "0"));
        }
        return out;
    }

    /** RealTimeDataBean (#6, #7, #8, #24, #38). */
    JsonObject realTime(JsonObject d) {
        String st = status(d);
        return obj("deviceAddr", str(d, "deviceAddr"), "deviceName", str(d, "deviceName"), "status", st, "online", !"offline".equals(st),
                "lat", d.get("lat"), "lng", d.get("lng"), "terms", termBeans(d), "factors", factorItems(d),
                "wormRealData", d.has("wormReal") ? wormReal(d) : null,
                "sporeAnalyzerRealData", d.has("sporeReal") ? d.getAsJsonObject("sporeReal").deepCopy() : null);
    }

    /** WormRealDataBean (#15 and inside #6/#7). */
    JsonObject wormReal(JsonObject d) {
        return merge(d.getAsJsonObject("wormReal").deepCopy(), obj("status", status(d), "deviceAddr", str(d, "deviceAddr"),
                "deviceType", type(d), "lat", d.get("lat"), "lng", d.get("lng")));
    }

    /** A stored row as sent: "_" keys dropped; device/factor names, node data and image URL filled from the current data. */
    JsonObject rowJson(JsonObject r) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, JsonElement> e : r.entrySet()) if (!e.getKey().startsWith("_")) o.add(e.getKey(), e.getValue());
        JsonObject d = device(str(r, "deviceAddr"));
        if (d != null && (r.has("_img") || r.has("termId"))) o.addProperty("deviceName", str(d, "deviceName"));
        if (r.has("_img")) o.addProperty("imagesUrl", server + "/images/" + str(r, "_img") + ".png");
        if (r.has("factorId") && factor(str(r, "factorId")) != null) o.addProperty("factorName", str(factor(str(r, "factorId")), "factorName"));
        if (r.has("termId") && d != null) {
            JsonObject n = node(r.get("termId").getAsInt())[1];
            merge(o, obj("DeviceKey", str(d, "deviceAddr"), "nodeType", n == null ? 1 : n.get("nodeType").getAsInt(),
                    "lng", d.get("lng"), "lat", d.get("lat"), "CoordinateType", 1));
        }
        return o;
    }

    // ---------------------------------------------------------------- look-ups

    JsonObject device(String addr) {
        for (JsonObject d : objs(seed, "devices")) if (str(d, "deviceAddr").equals(addr)) return d;
        return null;
    }

    /** {device, node} of a term id, or {null, null}. */
    JsonObject[] node(int termId) {
        for (JsonObject d : objs(seed, "devices"))
            for (JsonObject n : objs(d, "terms")) if (n.get("termId").getAsInt() == termId) return new JsonObject[]{d, n};
        return new JsonObject[2];
    }

    JsonObject factor(String factorId) {
        for (JsonObject d : objs(seed, "devices"))
            for (JsonObject f : objs(d, "factors")) if (str(f, "factorId").equals(factorId)) return f;
        return null;
    }

    // ---------------------------------------------------------------- small helpers

    /** The objects of an array member ([] when absent). */
    static List<JsonObject> objs(JsonObject o, String key) {
        List<JsonObject> out = new ArrayList<>();
        if (o != null && o.has(key) && o.get(key).isJsonArray()) for (JsonElement e : o.getAsJsonArray(key)) out.add(e.getAsJsonObject());
        return out;
    }

    /** A JSON object from key/value pairs; null values are left out. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            String k = (String) kv[i];
            Object v = kv[i + 1];
            if (v instanceof JsonElement) o.add(k, (JsonElement) v);
            else if (v instanceof Number) o.addProperty(k, (Number) v);
            else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
            else if (v != null) o.addProperty(k, v.toString());
        }
        return o;
    }

    static JsonObject merge(JsonObject into, JsonObject from) {
        for (Map.Entry<String, JsonElement> e : from.entrySet()) into.add(e.getKey(), e.getValue());
        return into;
    }

    static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int orInt(JsonObject o, String k, int def) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? def : e.getAsInt();
    }

    static boolean notBlank(String s) {
        return s != null && !s.trim().isEmpty();
    }

    static double num(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static double round(double v, int digits) {
        return BigDecimal.valueOf(v).setScale(Math.max(0, digits), RoundingMode.HALF_UP).doubleValue();
    }

    /** 40.0 gives "40", 0.10000000149 gives "0.1" (at most 4 decimals). */
    static String fmtNum(double v) {
        return BigDecimal.valueOf(v).setScale(4, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    static String fmt(long ms) {
        return FMT.format(Instant.ofEpochMilli(ms).atZone(ZONE));
    }

    static long ms(LocalDateTime t) {
        return t.atZone(ZONE).toInstant().toEpochMilli();
    }

    static int hourOf(long t) {
        return Instant.ofEpochMilli(t).atZone(ZONE).getHour();
    }

    /** Deterministic noise in [-1, 1] for a key and instant. */
    static double rnd(String key, long t) {
        long z = key.hashCode() * 0x9E3779B97F4A7C15L + t / 60_000L; // splitmix64 finaliser
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        return (((z ^ (z >>> 31)) >>> 11) / (double) (1L << 53)) * 2 - 1;
    }

    /** A time as the app sends it, "yyyy-MM-dd HH:mm:ss". Blank gives null (no bound); anything else throws IllegalArgumentException. */
    static Long parseTime(String s) {
        if (!notBlank(s)) return null;
        try {
            return ms(LocalDateTime.parse(s.trim(), FMT));
        } catch (DateTimeParseException e) {
            throw new IllegalArgumentException(s);
        }
    }
}
