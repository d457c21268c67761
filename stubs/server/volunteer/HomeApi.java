// Stand-in for the volunteer app's backend (utils/API.java BASE_URL, https://www.volunteer-service.example),
// which cannot be reached from here; a small working replacement written from the app's callers.
// This file: the home screen endpoints (update infos, banner, version, notifications, check-in, lessons).
package server.volunteer;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What the home screen and its small neighbours ask for: station/rule/dictionary data, version,
 * banners (and the pages they open), notifications, daily check-in, location reports, feedback,
 * lessons and the weekly report page.
 */
final class HomeApi {

    private final Store s;

    HomeApi(Store s) {
        this.s = s;
    }

    private static long time(Req req, String name) {
        String v = req.param(name);
        try {
            return v == null || v.isEmpty() ? 0 : Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** UpdateInfos: each list is sent when the client's time for it is older than the data's. */
    Reply updateInfos(Req req) {
        Map<String, String> times = s.seed.updateTimes;
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("stationUpdateTime", times.get("station"));
        d.put("stationAreaUpdateTime", times.get("stationArea"));
        d.put("dicUpdateTime", times.get("dic"));
        d.put("ruleListUpdateTime", times.get("ruleList"));
        if (time(req, "stationUpdateTime") < Long.parseLong(times.get("station"))
                || time(req, "stationAreaUpdateTime") < Long.parseLong(times.get("stationArea"))) {
            d.put("stationList", s.seed.lines);
        }
        if (time(req, "dicUpdateTime") < Long.parseLong(times.get("dic"))) {
            d.put("dicList", s.seed.dicList);
        }
        if (time(req, "ruleListUpdateTime") < Long.parseLong(times.get("ruleList"))) {
            d.put("ruleList", s.seed.ruleList);
        }
        return Reply.ok(d);
    }

    /** getVersion: the newest published version of the asked platform. */
    Reply version(Req req) {
        if (!"android".equals(req.param("platform"))) {
            throw new ApiError(3005, "参数不完整");
        }
        Map<String, Object> v = s.seed.version;
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("code", ((Number) v.get("code")).intValue());
        d.put("name", v.get("name"));
        d.put("force", Boolean.TRUE.equals(v.get("force")));
        String download = String.valueOf(v.get("download"));
        d.put("download", download.startsWith("/") ? s.baseUrl + download : download);
        d.put("description", v.get("description"));
        return Reply.ok(d);
    }

    Reply banner(Req req) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Store.Banner b : s.seed.banner.list) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("url", s.baseUrl + "/banner/" + b.id + ".html");
            m.put("image", s.url(b.image));
            list.add(m);
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("list", list);
        d.put("interval", s.seed.banner.interval);
        return Reply.ok(d);
    }

    /** The page a banner opens (/banner/<id>.html). */
    Reply bannerPage(String id) {
        for (Store.Banner b : s.seed.banner.list) {
            if ((b.id + ".html").equals(id)) {
                return Reply.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(b.title)
                        + "</title></head><body><img src=\"" + s.url(b.image) + "\" style=\"width:100%\"><h2>"
                        + esc(b.title) + "</h2><p>" + esc(b.content) + "</p></body></html>");
            }
        }
        return Reply.raw(404, "text/plain;charset=utf-8", "not found".getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    static String esc(String v) {
        return v == null ? "" : v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br>");
    }

    /** logToServer: an action the app reports (banner views); kept in the server log. */
    Reply logToServer(Req req) {
        s.serverLog.add(s.now() + " " + req.param("action") + " " + req.param("url") + " token=" + req.param("token"));
        return Reply.ok(null);
    }

    // ---- notifications ----

    private List<Store.Notification> newestFirst() {
        List<Store.Notification> list = new ArrayList<>(s.notifications);
        list.sort(Comparator.comparingLong((Store.Notification n) -> n.created_at).reversed());
        return list;
    }

    Reply unread(Req req) {
        Store.Account a = s.user(req);
        int n = 0;
        for (Store.Notification x : s.notifications) {
            if (!a.readNotifications.contains(x.uuid)) {
                n++;
            }
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("countNumber", n);
        return Reply.ok(d);
    }

    /** Notification: page 0, 1, ... of 10, newest first. */
    Reply notifications(Req req) {
        Store.Account a = s.user(req);
        int page = req.intParam("page", 0);
        List<Map<String, Object>> out = new ArrayList<>();
        List<Store.Notification> all = newestFirst();
        for (int i = page * 10; i < Math.min(all.size(), page * 10 + 10); i++) {
            Store.Notification x = all.get(i);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("read", a.readNotifications.contains(x.uuid));
            m.put("title", x.title);
            m.put("content", x.content);
            m.put("created_at", x.created_at);
            m.put("uuid", x.uuid);
            out.add(m);
        }
        return Reply.ok(out);
    }

    /** RedMessage: marks one notification read. */
    Reply readNotification(Req req) {
        Store.Account a = s.user(req);
        String uuid = req.require("messageUuid");
        for (Store.Notification x : s.notifications) {
            if (x.uuid.equals(uuid)) {
                a.readNotifications.add(uuid);
                return Reply.ok(null);
            }
        }
        throw new ApiError(4002, "消息不存在");
    }

    // ---- check-in, location, feedback ----

    /** CheckIn: state 0 for the first check-in of the day (with points), 1 when already done. */
    Reply checkIn(Req req) {
        Store.Account a = s.user(req);
        if (!AccountApi.ENABLED.contains(a.status)) {
            throw new ApiError(3013, "志愿者状态异常");
        }
        LocalDate today = s.today();
        int state = 1;
        if (a.checkins.add(today)) {
            state = 0;
            s.addPoints(a, s.seed.checkinEvent, 0);
        }
        int days = 0;
        for (LocalDate d = today; a.checkins.contains(d); d = d.minusDays(1)) {
            days++;
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("state", state);
        d.put("days", days);
        return Reply.ok(d, state == 0 ? "签到成功" : "今日已签到");
    }

    Reply location(Req req) {
        Store.Account a = s.user(req);
        double lon;
        double lat;
        try {
            lon = Double.parseDouble(req.require("longitude"));
            lat = Double.parseDouble(req.require("latitude"));
        } catch (NumberFormatException e) {
            throw new ApiError(3005, "参数不完整");
        }
        if (Math.abs(lon) > 180 || Math.abs(lat) > 90) {
            throw new ApiError(3005, "参数不完整");
        }
        a.locations.add(new double[] {s.now(), lon, lat});
        return Reply.ok(null);
    }

    Reply suggestion(Req req) {
        Store.Account a = s.user(req);
        String message = req.require("message");
        s.suggestions.add(a.id + " " + s.now() + " " + message);
        return Reply.ok(null, "感谢您的反馈");
    }

    // ---- lessons ----

    /** Lesson states as the lesson lists read them: 0 not started, 2 unfinished, 1 completed. */
    private int state(Store.Account a, Store.Lesson l) {
        Integer st = a.lessonStates.get(l.id);
        return st == null ? 0 : st;
    }

    /** GetLesson: lessons of one type (video/article), page of 10, with the counts by state. */
    Reply lessons(Req req) {
        Store.Account a = s.user(req);
        String type = req.require("type");
        if (!"video".equals(type) && !"article".equals(type)) {
            throw new ApiError(3005, "参数不完整");
        }
        int page = req.intParam("page", 0);
        List<Store.Lesson> all = new ArrayList<>();
        int unstart = 0;
        int learning = 0;
        int done = 0;
        for (Store.Lesson l : s.lessons.values()) {
            if (l.type.equals(type)) {
                all.add(l);
                int st = state(a, l);
                if (st == 0) {
                    unstart++;
                } else if (st == 2) {
                    learning++;
                } else {
                    done++;
                }
            }
        }
        all.sort(Comparator.comparingLong((Store.Lesson l) -> l.date).reversed());
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = page * 10; i < Math.min(all.size(), page * 10 + 10); i++) {
            Store.Lesson l = all.get(i);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", l.id);
            m.put("state", state(a, l));
            m.put("title", l.title);
            if ("video".equals(l.type)) {
                m.put("size", l.size);
            }
            list.add(m);
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("unstart", unstart);
        d.put("learning", learning);
        d.put("done", done);
        d.put("lesson", list);
        return Reply.ok(d);
    }

    /** GetLessonDetails (/api/lesson/<id>): TrainDetails; type 1 video, 2 article. */
    Reply lessonDetail(Req req, String id) {
        Store.Account a = s.user(req);
        Store.Lesson l = lesson(id);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("title", l.title);
        d.put("detail", l.detail);
        d.put("date", l.date);
        d.put("type", "video".equals(l.type) ? 1 : 2);
        d.put("like", l.like);
        d.put("state", state(a, l));
        d.put("url", s.url(l.media));
        // no endpoint records likes, so no user has liked a lesson
        d.put("liked", false);
        return Reply.ok(d);
    }

    private Store.Lesson lesson(String id) {
        Store.Lesson l = null;
        try {
            l = s.lessons.get(Integer.parseInt(id.trim()));
        } catch (NumberFormatException e) {
            // falls through to "not found"
        }
        if (l == null) {
            throw new ApiError(4003, "指定培训材料不存在");
        }
        return l;
    }

    /**
     * UploadLessonViewed: id (or lessonId) and state 2 (watched part) or 1 (completed, the
     * default); a completed lesson stays completed.
     */
    Reply lessonView(Req req) {
        Store.Account a = s.user(req);
        String id = req.param("id") != null ? req.param("id") : req.require("lessonId");
        Store.Lesson l = lesson(id);
        int st = req.intParam("state", 1);
        if (st != 1 && st != 2) {
            throw new ApiError(4004, "培训材料状态改变不可用");
        }
        if (state(a, l) != 1) {
            a.lessonStates.put(l.id, st);
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("id", l.id);
        d.put("state", state(a, l));
        return Reply.ok(d);
    }

    // ---- weekly report page ----

    /** /weekreport/show?token=&day1=yyyy-MM-dd: the user's week from that Monday, as a page. */
    Reply weekReportPage(Req req) {
        Store.Account a = s.sessions.get(req.param("token"));
        if (a == null) {
            return Reply.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>"
                    + "<p>登录已失效，请重新登录</p></body></html>");
        }
        LocalDate from;
        try {
            from = LocalDate.parse(req.require("day1"));
        } catch (DateTimeParseException e) {
            throw new ApiError(6003, "日期参数缺失");
        }
        LocalDate to = from.plusDays(7);
        int checkins = a.checkins.subSet(from, to).size();
        int score = 0;
        for (Store.PointEvent p : s.points) {
            LocalDate d = s.dayOf(p.timestamp);
            if (p.accountId == a.id && !d.isBefore(from) && d.isBefore(to)) {
                score += p.score_value;
            }
        }
        int tasks = 0;
        for (Store.Enrolment e : s.enrolments) {
            if (e.accountId == a.id && e.checkoutTime > 0 && !s.dayOf(e.checkoutTime).isBefore(from)
                    && s.dayOf(e.checkoutTime).isBefore(to)) {
                tasks++;
            }
        }
        int reports = 0;
        for (Store.Report r : s.reports.values()) {
            if (r.accountId == a.id && !s.dayOf(r.createdAt).isBefore(from) && s.dayOf(r.createdAt).isBefore(to)) {
                reports++;
            }
        }
        return Reply.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>本周成就</title></head><body>"
                + "<h2>" + esc(a.nick != null && !a.nick.isEmpty() ? a.nick : a.name) + " " + from + " 至 "
                + to.minusDays(1) + "</h2>"
                + "<p>签到 " + checkins + " 天</p><p>完成任务 " + tasks + " 次</p><p>上报事件 " + reports + " 条</p>"
                + "<p>获得积分 " + score + "</p></body></html>");
    }
}
