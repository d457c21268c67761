// Stand-in for the volunteer app's backend (utils/API.java BASE_URL, https://www.volunteer-service.example),
// which cannot be reached from here; a small working replacement written from the app's callers.
// This file: the volunteer task endpoints (/volTask/*, /api/qrCode).
package server.volunteer;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Volunteer tasks: squadron and all-task lists, detail with the schedules grouped by station,
 * enrolment, my tasks by view, cancel (with the monthly limit), the QR check-in/check-out codes
 * shown on site, and the photo/video report of emergency and casual tasks.
 *
 * A schedule's status for a volunteer: "10" enrolled; "11" from the check-in window (begin minus
 * checkinWindowMinutes) to the end plus that window; "12" checked out (or an emergency/casual
 * task reported); "13" checked in but never out; "14" settled with a score; "15" missed; "30"
 * cancelled. Enrolment needs no review, so "00"/"20" only come from stored data.
 */
final class TaskApi {

    static final String QR_PREFIX = "volunteer-task:";

    private final Store s;

    TaskApi(Store s) {
        this.s = s;
    }

    private long window() {
        return s.seed.checkinWindowMinutes * 60_000L;
    }

    String status(Store.Enrolment e) {
        if (!"10".equals(e.status)) {
            return e.status;
        }
        long now = s.now();
        Store.Schedule sc = e.schedule;
        if (sc.task.isEmergency == 0) {
            if (now < sc.beginTime - window()) {
                return "10";
            }
            if (now <= sc.endTime + window()) {
                return "11";
            }
            return e.checkinTime > 0 ? "13" : "15";
        }
        if (now < sc.beginTime) {
            return "10";
        }
        if (now <= sc.endTime) {
            return "11";
        }
        return e.reportId != null ? "12" : "15";
    }

    private static boolean active(Store.Enrolment e) {
        return !"20".equals(e.status) && !"30".equals(e.status);
    }

    private Store.Enrolment enrolment(Store.Account a, Store.Schedule sc) {
        Store.Enrolment found = null;
        for (Store.Enrolment e : s.enrolments) {
            if (e.accountId == a.id && e.schedule == sc && (found == null || active(e))) {
                found = e;
            }
        }
        return found;
    }

    private int enrolled(Store.Schedule sc) {
        int n = 0;
        for (Store.Enrolment e : s.enrolments) {
            if (e.schedule == sc && active(e)) {
                n++;
            }
        }
        return n;
    }

    private long taskBegin(Store.Task t) {
        long v = Long.MAX_VALUE;
        for (Store.Schedule sc : t.schedules) {
            v = Math.min(v, sc.beginTime);
        }
        return v;
    }

    private long taskEnd(Store.Task t) {
        long v = 0;
        for (Store.Schedule sc : t.schedules) {
            v = Math.max(v, sc.endTime);
        }
        return v;
    }

    /** Station names of the task's schedules, "" when a schedule is open to any station. */
    private String stations(Store.Task t) {
        Set<String> names = new LinkedHashSet<>();
        for (Store.Schedule sc : t.schedules) {
            if (sc.station == null || sc.station.isEmpty()) {
                return "";
            }
            names.add(s.stationName(sc.station));
        }
        return String.join(",", names);
    }

    private Map<String, Object> taskBean(Store.Account a, Store.Task t) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("taskId", t.taskId);
        m.put("name", t.name);
        m.put("stations", stations(t));
        m.put("coverImg", s.url(t.coverImg));
        m.put("isEmergency", t.isEmergency);
        Set<Long> viewed = s.viewedTasks.get(a.id);
        m.put("isNew", t.enrollEnd > s.now() && (viewed == null || !viewed.contains(t.taskId)) ? 1 : 0);
        m.put("enrollEnd", t.enrollEnd);
        m.put("taskBegin", taskBegin(t));
        m.put("taskEnd", taskEnd(t));
        m.put("score", t.score);
        if (t.infoId != null) {
            m.put("infoId", t.infoId);
        }
        return m;
    }

    private List<Map<String, Object>> page(List<Map<String, Object>> all, int pageNum, int pageSize) {
        int from = Math.max(0, (pageNum - 1) * pageSize);
        return new ArrayList<>(all.subList(Math.min(from, all.size()), Math.min(from + pageSize, all.size())));
    }

    private List<Store.Task> openTasks() {
        List<Store.Task> list = new ArrayList<>();
        for (Store.Task t : s.tasks.values()) {
            if (taskEnd(t) > s.now()) {
                list.add(t);
            }
        }
        list.sort(Comparator.comparingLong((Store.Task t) -> t.createdAt).reversed());
        return list;
    }

    /** A new task like another (its schedules at the same times), with the next free ids. */
    Store.Task publish(Store.Task like, String name, String content) {
        Store.Task t = new Store.Task();
        t.taskId = s.tasks.keySet().stream().mapToLong(Long::longValue).max().orElse(0) + 1;
        t.name = name;
        t.brief = like.brief;
        t.content = content;
        t.isEmergency = like.isEmergency;
        t.score = like.score;
        t.eventRule = like.eventRule;
        t.ruleInfo = like.ruleInfo;
        t.album = like.album;
        t.coverImg = like.coverImg;
        t.squadron = like.squadron;
        t.demoPhoto = like.demoPhoto;
        t.hintPhoto = like.hintPhoto;
        t.demoVideo = like.demoVideo;
        t.hintVideo = like.hintVideo;
        t.createdAt = s.now();
        t.enrollEnd = like.enrollEnd;
        long next = s.schedules.keySet().stream().mapToLong(Long::longValue).max().orElse(0) + 1;
        for (Store.Schedule old : like.schedules) {
            Store.Schedule sc = new Store.Schedule();
            sc.scheduleId = next++;
            sc.task = t;
            sc.station = old.station;
            sc.beginTime = old.beginTime;
            sc.endTime = old.endTime;
            sc.total = old.total;
            sc.checkinCode = s.newSecret();
            sc.checkoutCode = s.newSecret();
            t.schedules.add(sc);
            s.schedules.put(sc.scheduleId, sc);
        }
        s.tasks.put(t.taskId, t);
        return t;
    }

    /** getSquadron: the running tasks of the user's squadron (the squadron of their station). */
    Reply squadron(Req req) {
        Store.Account a = s.user(req);
        String squadron = a.station == null ? "" : s.squadronOf(a.station);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Store.Task t : openTasks()) {
            if (t.squadron.equals(squadron)) {
                out.add(taskBean(a, t));
            }
        }
        return Reply.ok(out);
    }

    /** getAllTask: every running task, pageNum from 1. */
    Reply allTasks(Req req) {
        Store.Account a = s.user(req);
        List<Map<String, Object>> all = new ArrayList<>();
        for (Store.Task t : openTasks()) {
            all.add(taskBean(a, t));
        }
        return Reply.ok(page(all, req.intParam("pageNum", 1), req.intParam("pageSize", 10)));
    }

    /**
     * getMyTaskList by "view", the app's my-task tabs: 0 all, 1 not started (00/10), 2 under way
     * (11/12/13), 3 ended (14/15/20/30); latest schedule first, pageNum from 1.
     */
    Reply myTasks(Req req) {
        Store.Account a = s.user(req);
        int view = req.intParam("view", 0);
        List<Store.Enrolment> mine = new ArrayList<>();
        for (Store.Enrolment e : s.enrolments) {
            if (e.accountId != a.id) {
                continue;
            }
            String st = status(e);
            boolean in;
            switch (view) {
                case 1:
                    in = "00".equals(st) || "10".equals(st);
                    break;
                case 2:
                    in = "11".equals(st) || "12".equals(st) || "13".equals(st);
                    break;
                case 3:
                    in = "14".equals(st) || "15".equals(st) || "20".equals(st) || "30".equals(st);
                    break;
                default:
                    in = true;
            }
            if (in) {
                mine.add(e);
            }
        }
        mine.sort(Comparator.comparingLong((Store.Enrolment e) -> e.schedule.beginTime).reversed());
        List<Map<String, Object>> all = new ArrayList<>();
        for (Store.Enrolment e : mine) {
            Store.Task t = e.schedule.task;
            Map<String, Object> m = taskBean(a, t);
            m.put("isNew", 0);
            m.put("scheduleId", e.schedule.scheduleId);
            m.put("stationName", s.stationName(e.schedule.station));
            m.put("beginTime", e.schedule.beginTime);
            m.put("endTime", e.schedule.endTime);
            m.put("checkInTime", e.checkinTime);
            m.put("checkOutTime", e.checkoutTime);
            m.put("status", status(e));
            m.put("score", e.score);
            if (e.reportId != null) {
                m.put("upload", e.reportId);
            }
            all.add(m);
        }
        return Reply.ok(page(all, req.intParam("pageNum", 1), req.intParam("pageSize", 10)));
    }

    private Store.Task task(long id) {
        Store.Task t = s.tasks.get(id);
        if (t == null) {
            throw new ApiError(4002, "任务不存在");
        }
        return t;
    }

    /** getTaskDetail: the task with its schedules grouped by station code. */
    Reply detail(Req req) {
        Store.Account a = s.user(req);
        Store.Task t = task(req.longParam("taskId"));
        s.viewedTasks.computeIfAbsent(a.id, k -> new HashSet<>()).add(t.taskId);
        Map<String, List<Map<String, Object>>> byStation = new LinkedHashMap<>();
        List<Store.Schedule> sorted = new ArrayList<>(t.schedules);
        sorted.sort(Comparator.comparingLong(sc -> sc.beginTime));
        for (Store.Schedule sc : sorted) {
            Store.Enrolment e = enrolment(a, sc);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("scheduleId", sc.scheduleId);
            m.put("stationName", sc.station.isEmpty() ? "不限站点" : s.stationName(sc.station));
            m.put("beginTime", sc.beginTime);
            m.put("endTime", sc.endTime);
            m.put("joined", e != null && active(e));
            m.put("enrolled", enrolled(sc));
            m.put("total", sc.total);
            if (e != null) {
                m.put("status", status(e));
            }
            byStation.computeIfAbsent(sc.station, k -> new ArrayList<>()).add(m);
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("taskId", t.taskId);
        d.put("name", t.name);
        d.put("brief", t.brief);
        d.put("content", t.content);
        d.put("enrollEnd", t.enrollEnd);
        d.put("eventRule", t.eventRule);
        d.put("ruleInfo", t.ruleInfo);
        d.put("score", t.score);
        d.put("album", t.album);
        d.put("isEmergency", t.isEmergency);
        d.put("schedules", byStation);
        return Reply.ok(d);
    }

    /** joinTask (JSON): "schedules" is a JSON array of schedule ids; all or none are enrolled. */
    Reply enroll(Req req) {
        Store.Account a = s.user(req);
        if (!AccountApi.ENABLED.contains(a.status)) {
            throw new ApiError(3013, "志愿者状态异常");
        }
        JsonElement el = req.json == null ? null : req.json.get("schedules");
        if (el == null || !el.isJsonArray() || el.getAsJsonArray().size() == 0) {
            throw new ApiError(3005, "参数不完整");
        }
        JsonArray ids = el.getAsJsonArray();
        List<Store.Schedule> wanted = new ArrayList<>();
        for (JsonElement id : ids) {
            Store.Schedule sc;
            try {
                sc = s.schedules.get(id.getAsLong());
            } catch (RuntimeException e) {
                throw new ApiError(3005, "参数不完整");
            }
            if (sc == null) {
                throw new ApiError(4002, "任务时段不存在");
            }
            if (s.now() > sc.task.enrollEnd || s.now() > sc.endTime) {
                throw new ApiError(1, "报名已截止");
            }
            Store.Enrolment mine = enrolment(a, sc);
            if (mine != null && active(mine)) {
                throw new ApiError(1012, "所选时段与已报名时段冲突");
            }
            if (enrolled(sc) >= sc.total) {
                throw new ApiError(1011, "所选时段报名人数已满");
            }
            for (Store.Schedule other : wanted) {
                if (overlaps(sc, other)) {
                    throw new ApiError(1012, "所选时段与已报名时段冲突");
                }
            }
            for (Store.Enrolment e : s.enrolments) {
                if (e.accountId == a.id && active(e) && !"14".equals(e.status) && overlaps(sc, e.schedule)) {
                    throw new ApiError(1012, "所选时段与已报名时段冲突");
                }
            }
            wanted.add(sc);
        }
        for (Store.Schedule sc : wanted) {
            Store.Enrolment e = new Store.Enrolment();
            e.accountId = a.id;
            e.schedule = sc;
            e.status = "10";
            e.enrolledAt = s.now();
            s.enrolments.add(e);
        }
        return Reply.ok(null, "报名成功");
    }

    /** Two ordinary (on-site, QR) schedules at the same time; reported tasks never collide. */
    private static boolean overlaps(Store.Schedule x, Store.Schedule y) {
        return x.task.isEmergency == 0 && y.task.isEmergency == 0
                && x.beginTime < y.endTime && y.beginTime < x.endTime;
    }

    /** SchedulesBean of one enrolment (my task detail, the QR check). */
    private Map<String, Object> scheduleBean(Store.Enrolment e) {
        Store.Schedule sc = e.schedule;
        Store.Task t = sc.task;
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("scheduleId", sc.scheduleId);
        m.put("taskId", t.taskId);
        m.put("name", t.name);
        m.put("content", t.content);
        m.put("isEmergency", t.isEmergency);
        m.put("status", status(e));
        m.put("stationName", sc.station.isEmpty() ? "不限站点" : s.stationName(sc.station));
        m.put("eventRule", t.eventRule);
        m.put("beginTime", sc.beginTime);
        m.put("endTime", sc.endTime);
        m.put("score", t.score);
        m.put("checkinTime", e.checkinTime);
        m.put("checkoutTime", e.checkoutTime);
        if (e.checkinTime > 0 && e.checkoutTime > 0) {
            long from = Math.max(e.checkinTime, sc.beginTime);
            long to = Math.min(e.checkoutTime, sc.endTime);
            m.put("validTime", Math.max(0, Math.round((to - from) / 360_000.0)) / 10.0);
        }
        m.put("isReport", e.reportId != null ? "1" : "0");
        m.put("album", t.album);
        m.put("demoPhoto", t.demoPhoto);
        m.put("hintPhoto", t.hintPhoto);
        m.put("demoVideo", t.demoVideo);
        m.put("hintVideo", t.hintVideo);
        m.put("joined", active(e));
        m.put("enrolled", enrolled(sc));
        m.put("total", sc.total);
        return m;
    }

    /** taskCheck: the running schedule that still needs a QR scan (data null when none). */
    Reply check(Req req) {
        Store.Account a = s.user(req);
        Store.Enrolment best = null;
        for (Store.Enrolment e : s.enrolments) {
            if (e.accountId == a.id && e.schedule.task.isEmergency == 0 && "11".equals(status(e))
                    && (e.checkinTime == 0 || e.checkoutTime == 0)
                    && (best == null || e.schedule.beginTime < best.schedule.beginTime)) {
                best = e;
            }
        }
        return Reply.ok(best == null ? null : scheduleBean(best));
    }

    Reply myDetail(Req req) {
        Store.Account a = s.user(req);
        Store.Schedule sc = s.schedules.get(req.longParam("scheduleId"));
        Store.Enrolment e = sc == null ? null : enrolment(a, sc);
        if (e == null) {
            throw new ApiError(1015, "未报名此时段任务");
        }
        return Reply.ok(scheduleBean(e));
    }

    private int cancelsThisMonth(Store.Account a) {
        LocalDate first = s.today().withDayOfMonth(1);
        int n = 0;
        for (Store.Enrolment e : s.enrolments) {
            if (e.accountId == a.id && e.cancelTime > 0 && !s.dayOf(e.cancelTime).isBefore(first)) {
                n++;
            }
        }
        return n;
    }

    Reply cancelCount(Req req) {
        Store.Account a = s.user(req);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("cancelCount", cancelsThisMonth(a));
        return Reply.ok(d);
    }

    /** taskCancel: an ordinary task still "00"/"10", within the monthly cancel limit. */
    Reply cancel(Req req) {
        Store.Account a = s.user(req);
        Store.Schedule sc = s.schedules.get(req.longParam("scheduleId"));
        Store.Enrolment e = sc == null ? null : enrolment(a, sc);
        if (e == null || !active(e)) {
            throw new ApiError(1015, "未报名此时段任务");
        }
        if (sc.task.isEmergency != 0) {
            throw new ApiError(5001, "无操作权限");
        }
        String st = status(e);
        if (!"00".equals(st) && !"10".equals(st)) {
            throw new ApiError(1, "任务已开始，不能取消");
        }
        if (cancelsThisMonth(a) >= s.seed.cancelsPerMonth) {
            throw new ApiError(3009, "本月取消次数已达上限" + s.seed.cancelsPerMonth + "次");
        }
        e.status = "30";
        e.cancelTime = s.now();
        return Reply.ok(null, "取消成功");
    }

    /** The text of the QR code shown on site for one schedule (check-in or check-out). */
    String qrText(Store.Schedule sc, boolean checkIn) {
        return QR_PREFIX + (checkIn ? "checkin:" : "checkout:") + sc.scheduleId + ":"
                + (checkIn ? sc.checkinCode : sc.checkoutCode);
    }

    /** uploadQrResult: a scanned code checks the user in or out; data is the schedule id. */
    Reply qrCode(Req req) {
        Store.Account a = s.user(req);
        String code = req.require("code");
        if (!code.startsWith(QR_PREFIX)) {
            throw new ApiError(1017, "非志愿者任务二维码");
        }
        String[] p = code.substring(QR_PREFIX.length()).split(":");
        if (p.length != 3 || !"checkin".equals(p[0]) && !"checkout".equals(p[0])) {
            throw new ApiError(1017, "非志愿者任务二维码");
        }
        boolean checkIn = "checkin".equals(p[0]);
        Store.Schedule sc;
        try {
            sc = s.schedules.get(Long.parseLong(p[1]));
        } catch (NumberFormatException e) {
            sc = null;
        }
        if (sc == null || !p[2].equals(checkIn ? sc.checkinCode : sc.checkoutCode)) {
            throw new ApiError(1014, "二维码异常");
        }
        Store.Enrolment e = enrolment(a, sc);
        if (e == null || !active(e)) {
            for (Store.Enrolment other : s.enrolments) {
                if (other.accountId == a.id && other.schedule.task == sc.task && active(other)) {
                    throw new ApiError(1015, "未报名此时段任务");
                }
            }
            throw new ApiError(1016, "未报名此任务");
        }
        String st = status(e);
        long now = s.now();
        if (checkIn) {
            if (e.checkinTime > 0) {
                throw new ApiError(1, "已签到，请勿重复签到");
            }
            if (now > sc.endTime) {
                throw new ApiError(1009, "签到时间已结束");
            }
            if (!"11".equals(st)) {
                throw new ApiError(1, "未到签到时间");
            }
            e.checkinTime = now;
            return Reply.ok(sc.scheduleId, "签到成功");
        }
        if (e.checkinTime == 0) {
            throw new ApiError(1, "请先签到");
        }
        if (e.checkoutTime > 0) {
            throw new ApiError(1, "已签退，请勿重复签退");
        }
        if (now > sc.endTime + window()) {
            throw new ApiError(1010, "签退时间已结束");
        }
        e.checkoutTime = now;
        e.status = "12";
        return Reply.ok(sc.scheduleId, "签退成功");
    }

    /** emergencyUpload (JSON): the photos or video of an emergency/casual task while it runs. */
    Reply taskReport(Req req, ReportApi reports) {
        Store.Account a = s.user(req);
        Store.Schedule sc = s.schedules.get(req.longParam("scheduleId"));
        Store.Enrolment e = sc == null ? null : enrolment(a, sc);
        if (e == null || !active(e)) {
            throw new ApiError(1015, "未报名此时段任务");
        }
        if (sc.task.isEmergency == 0) {
            throw new ApiError(5001, "无操作权限");
        }
        if (!"11".equals(status(e))) {
            throw new ApiError(1, "不在任务时间内");
        }
        if (e.reportId != null) {
            throw new ApiError(1, "已上报");
        }
        Store.Report r = new Store.Report();
        r.accountId = a.id;
        r.type = sc.task.ruleInfo;
        r.date = s.now();
        r.detail = sc.task.name;
        reports.media(req, r);
        r.station = sc.station;
        r.line = s.lineOf(sc.station);
        r.direction = "";
        r.scheduleId = sc.scheduleId;
        r.taskId = sc.task.taskId;
        reports.save(r);
        e.reportId = r.id;
        return Reply.ok(null, "上报成功");
    }
}
