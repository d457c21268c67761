// Stand-in for the volunteer app's backend (utils/API.java BASE_URL, https://www.volunteer-service.example),
// which cannot be reached from here; a small working replacement written from the app's callers.
// This file: the report endpoints and the upload credentials.
package server.volunteer;

import com.google.gson.JsonElement;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Event and on-site training reports (JSON posts whose photos and videos were put to the object
 * store first, by key), their lists (10 per page, newest first) and detail with media URLs, and
 * the upload credentials (GetAliToken). A new report waits for review: state RMT_004.
 */
final class ReportApi {

    static final int TRAINING = 102;

    private final Store s;

    ReportApi(Store s) {
        this.s = s;
    }

    /** GetAliToken: temporary credentials for the object store on this same server. */
    Reply aliToken(Req req) {
        Store.Credentials c = new Store.Credentials();
        c.accessKeyId = "STS." + s.newSecret();
        c.accessKeySecret = s.newSecret() + s.newSecret();
        c.securityToken = s.newSecret() + s.newSecret() + s.newSecret();
        c.expires = s.now() + ((Number) s.seed.oss.get("tokenMinutes")).longValue() * 60_000L;
        s.credentials.put(c.accessKeyId, c);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("endpoint", s.baseUrl);
        d.put("bucketName", s.bucket);
        d.put("access_key_id", c.accessKeyId);
        d.put("access_key_secret", c.accessKeySecret);
        d.put("token", c.securityToken);
        d.put("expiration", Instant.ofEpochMilli(c.expires).toString());
        return Reply.ok(d);
    }

    /** Reads photo[] / video[] (object keys): up to 9 photos or one video, all already stored. */
    void media(Req req, Store.Report r) {
        r.photo = keys(req, "photo");
        r.video = keys(req, "video");
        if (r.photo.isEmpty() && r.video.isEmpty()) {
            throw new ApiError(1, "请添加照片或视频");
        }
        if (r.photo.size() > 9 || r.video.size() > 1 || !r.photo.isEmpty() && !r.video.isEmpty()) {
            throw new ApiError(1, "最多9张照片或1个视频");
        }
        for (String k : r.photo) {
            if (!s.objects.has(k)) {
                throw new ApiError(1, "照片未上传成功");
            }
        }
        for (String k : r.video) {
            if (!s.objects.has(k)) {
                throw new ApiError(1, "视频未上传成功");
            }
        }
    }

    private static List<String> keys(Req req, String name) {
        List<String> out = new ArrayList<>();
        JsonElement el = req.json == null ? null : req.json.get(name);
        if (el == null || el.isJsonNull()) {
            return out;
        }
        if (!el.isJsonArray()) {
            throw new ApiError(3005, "参数不完整");
        }
        for (JsonElement k : el.getAsJsonArray()) {
            if (k.isJsonPrimitive() && !k.getAsString().isEmpty()) {
                out.add(k.getAsString());
            }
        }
        return out;
    }

    void save(Store.Report r) {
        r.id = s.nextReportId++;
        r.createdAt = s.now();
        r.state = "RMT_004";
        s.reports.put(r.id, r);
    }

    /** ForUpload (JSON): an event report (type = rule id) or on-site training (type 102). */
    Reply report(Req req) {
        Store.Account a = s.user(req);
        if (req.json == null) {
            throw new ApiError(3005, "参数不完整");
        }
        int type = req.intParam("type", 0);
        Store.Rule rule = s.rule(type);
        if (rule == null || rule.type != 1 && type != TRAINING) {
            throw new ApiError(4002, "指定事件不存在");
        }
        long date;
        try {
            date = Long.parseLong(req.require("date"));
        } catch (NumberFormatException e) {
            throw new ApiError(3005, "参数不完整");
        }
        if (date > s.now() + 60_000L) {
            throw new ApiError(1, "上报时间不能晚于当前时间");
        }
        String detail = req.param("detail") == null ? "" : req.param("detail").trim();
        if (detail.codePointCount(0, detail.length()) > 100) {
            throw new ApiError(1, "描述不能超过100字");
        }
        String station = req.param("station") == null ? "" : req.param("station");
        if (s.station(station) == null) {
            throw new ApiError(4008, "指定支队/中队/路线/站点不存在");
        }
        Store.Report r = new Store.Report();
        r.accountId = a.id;
        r.type = type;
        r.date = date;
        r.detail = detail.isEmpty() ? "无" : detail;
        media(req, r);
        r.station = station;
        r.line = s.lineOf(station);
        r.position_type = req.intParam("position_type", 3);
        r.position_id = req.intParam("position_id", 1);
        String position = req.param("position");
        r.position = position != null && !position.isEmpty() ? position
                : s.positionName(r.line, station, r.position_type, r.position_id);
        String direction = req.param("direction");
        r.direction = direction == null ? "" : direction;
        r.scheduleId = req.intParam("scheduleId", 0);
        r.taskId = req.intParam("taskId", 0);
        save(r);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("id", String.valueOf(r.id));
        return Reply.ok(d, "上报成功");
    }

    /** UploadBean of one report; media as URLs. */
    private Map<String, Object> bean(Store.Report r) {
        Store.Rule rule = s.rule(r.type);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", String.valueOf(r.id));
        m.put("code", r.type);
        m.put("event", rule == null ? "" : rule.event_name);
        m.put("first_name", rule == null ? "" : rule.event_type2_name);
        m.put("sec_name", rule == null ? "" : rule.event_type1_name);
        m.put("first_id", rule == null ? 0 : rule.event_type2_id);
        m.put("state", r.state);
        m.put("date", String.valueOf(r.date));
        if (r.score != null) {
            m.put("score", String.valueOf(r.score));
        }
        m.put("detail", r.detail);
        m.put("line", r.line);
        m.put("station", r.station);
        m.put("position", r.position);
        m.put("direction", r.direction);
        m.put("position_id", r.position_id);
        m.put("position_type", r.position_type);
        if (r.denymsg != null) {
            m.put("denymsg", r.denymsg);
        }
        m.put("photo", s.urls(r.photo));
        m.put("video", s.urls(r.video));
        return m;
    }

    private Reply list(Req req, boolean training) {
        Store.Account a = s.user(req);
        int type = training ? 0 : req.intParam("type", 0);
        int page = req.intParam("page", 0);
        List<Store.Report> mine = new ArrayList<>();
        for (Store.Report r : s.reports.values()) {
            Store.Rule rule = s.rule(r.type);
            if (r.accountId != a.id || r.scheduleId != 0 || (r.type == TRAINING) != training) {
                continue;
            }
            if (type != 0 && (rule == null || rule.event_type2_id != type)) {
                continue;
            }
            mine.add(r);
        }
        mine.sort(Comparator.comparingLong((Store.Report r) -> r.date).reversed());
        List<Map<String, Object>> out = new ArrayList<>();
        for (int i = page * 10; i < Math.min(mine.size(), page * 10 + 10); i++) {
            out.add(bean(mine.get(i)));
        }
        return Reply.ok(out);
    }

    /** GetUploadData: event reports, type 0 = all, else one event_type2_id. */
    Reply myReports(Req req) {
        return list(req, false);
    }

    /** GetUploadDataTraining: on-site training reports. */
    Reply trainingReports(Req req) {
        return list(req, true);
    }

    /** GetUploadDetail (/api/report/event/<id>). */
    Reply detail(Req req, String id) {
        Store.Account a = s.user(req);
        Store.Report r = null;
        try {
            r = s.reports.get(Long.parseLong(id.trim()));
        } catch (NumberFormatException e) {
            // not found below
        }
        if (r == null || r.accountId != a.id) {
            throw new ApiError(4002, "指定事件不存在");
        }
        return Reply.ok(bean(r));
    }
}
