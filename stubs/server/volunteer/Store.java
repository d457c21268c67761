// Stand-in for the volunteer app's backend (utils/API.java BASE_URL, https://www.volunteer-service.example),
// which cannot be reached from here; a small working replacement written from the app's callers.
// This file: the in-memory state and its seed.
package server.volunteer;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

/**
 * The backend's whole state, in memory. It starts from seed.json (read from the class path beside
 * this class); times in the seed are relative (days ago, minutes from the start), so a fresh
 * server always has a task running now, one tomorrow and one in the past. Every handler works on
 * this object while holding its lock.
 */
final class Store {

    // ---- data shaped as the app's beans (field names are the JSON names) ----

    static final class Line {
        String lineName;
        String lineCode;
        boolean isCircle;
        List<StationItem> stationList;
        List<Carriage> carriageList;
    }

    static final class StationItem {
        String name;
        String isTransfer;
        String stationCode;
        List<Named> stationHalls;
        List<Named> transfers;
        List<Exit> exits;
        List<Named> platforms;
    }

    static final class Named {
        int id;
        String name;
        String desc;
    }

    static final class Exit {
        String exit;
        int id;
    }

    static final class Carriage {
        int id;
        String carNumber;
    }

    static final class DicItem {
        String name;
        List<DicSub> subDict;
    }

    static final class DicSub {
        String name;
        String bianma;
    }

    static final class Rule {
        int id;
        String event_type1_name;
        int event_type1_id;
        String event_type2_name;
        int event_type2_id;
        String event_name;
        int type;
    }

    // ---- server-side records ----

    static final class Account {
        long id;
        String uuid;
        String mobile;
        String pwdSalt;
        String pwdHash;
        String status;
        String blockmsg;
        String name;
        String pid;
        String pidurl;
        String gender;
        String nick;
        String avatar;
        String photo;
        boolean canModifyPhoto;
        String line;
        String station;
        String jobtype;
        String code;
        int experience;
        long signup;
        String ryxid;
        Map<String, Boolean> pb = new LinkedHashMap<>();
        int failedLogins;
        LocalDate lockedOn;
        final TreeSet<LocalDate> checkins = new TreeSet<>();
        final Map<Integer, Integer> lessonStates = new HashMap<>();
        final Set<String> readNotifications = new TreeSet<>();
        final List<Coupon> coupons = new ArrayList<>();
        final List<Order> orders = new ArrayList<>();
        final List<double[]> locations = new ArrayList<>();
        LocalDate weekReportServed;
    }

    static class Task {
        long taskId;
        String name;
        String brief;
        String content;
        int isEmergency;
        int score;
        String eventRule;
        int ruleInfo;
        Integer album;
        String coverImg;
        String squadron;
        Long infoId;
        String demoPhoto;
        String hintPhoto;
        String demoVideo;
        String hintVideo;
        long createdAt;
        long enrollEnd;
        /** Transient: not read from the seed, whose schedules have their own shape (SeedTask.seedSchedules). */
        final transient List<Schedule> schedules = new ArrayList<>();
    }

    static final class Schedule {
        long scheduleId;
        Task task;
        String station;
        long beginTime;
        long endTime;
        int total;
        String checkinCode;
        String checkoutCode;
    }

    static final class Enrolment {
        long accountId;
        Schedule schedule;
        /** Stored status: "00"/"10" until the day's window, "12"/"14" after, "20"/"30" closed. */
        String status;
        long enrolledAt;
        long checkinTime;
        long checkoutTime;
        long cancelTime;
        Long reportId;
        Integer score;
    }

    static class Report {
        long id;
        long accountId;
        int type;
        long date;
        String detail;
        List<String> photo = new ArrayList<>();
        List<String> video = new ArrayList<>();
        String station;
        String line;
        String position;
        int position_id;
        int position_type;
        String direction;
        String state;
        Integer score;
        String denymsg;
        long createdAt;
        long scheduleId;
        long taskId;
    }

    static class PointEvent {
        long accountId;
        long timestamp;
        /** upload, task, training, examination or checkin. */
        String category;
        int event_id;
        String event_name;
        int sup_eventtype_id;
        String sup_eventtype_name;
        String sub_eventtype_name;
        int record_id;
        int score_value;
        int score_type;
    }

    static class Lesson {
        int id;
        String type;
        String title;
        String detail;
        Float size;
        String media;
        long date;
        int like;
    }

    static class Notification {
        String uuid;
        String title;
        String content;
        long created_at;
    }

    static final class Coupon {
        int year;
        int quarter;
        int count;
        int used;
        long date;
        String state;
    }

    static class Order {
        int type;
        String start_station;
        String end_station;
        int start_status;
        int end_status;
        long start_date;
        long end_date;
        long create_at;
        String order_id;
        String coupon_id;
        String miss_order_num;
    }

    static final class Banner {
        int id;
        String title;
        String content;
        String image;
    }

    static final class Media {
        String key;
        String contentType;
        String base64;
    }

    static final class Sms {
        String code;
        long sentAt;
        long expires;
    }

    static final class Grant {
        long accountId;
        long expires;
    }

    /** Temporary object-storage credentials handed out by GetAliToken. */
    static final class Credentials {
        String accessKeyId;
        String accessKeySecret;
        String securityToken;
        long expires;
    }

    // ---- seed file shape ----
    // A seed class that extends a record is that record as the seed gives it (times relative to
    // the start); loading fills in the rest and keeps the object itself.

    static final class Seed {
        Map<String, Object> oss;
        int smsCodeMinutes;
        Map<String, String> updateTimes;
        List<Line> lines;
        List<DicItem> dicList;
        List<Rule> ruleList;
        List<SeedSquadron> squadrons;
        Map<String, Object> enlist;
        int[] ageRange;
        int passwordAttempts;
        int cancelsPerMonth;
        int checkinWindowMinutes;
        SeedQuickUpload quickUpload;
        List<Map<String, String>> holidays;
        Map<String, Object> version;
        SeedBanners banner;
        PointEvent checkinEvent;
        List<SeedAccount> accounts;
        List<SeedTask> tasks;
        List<SeedLesson> lessons;
        List<SeedNotification> notifications;
        List<Media> media;
    }

    static final class SeedSquadron {
        String name;
        List<String> stations;
    }

    static final class SeedQuickUpload {
        int enable;
        int ruleId;
        String buttonLeft;
        String buttonRight;
    }

    static final class SeedBanners {
        int interval;
        List<Banner> list;
    }

    static final class SeedAccount {
        long id;
        String uuid;
        String mobile;
        String pwdSalt;
        String pwdHash;
        String status;
        String blockmsg;
        String name;
        String pid;
        String gender;
        String nick;
        String avatar;
        String photo;
        boolean canModifyPhoto;
        String line;
        String station;
        String jobtype;
        String code;
        int experience;
        int signupDaysAgo;
        String ryxid;
        Map<String, Boolean> pb;
        Map<String, Integer> lessonStates;
        List<String> readNotifications;
        List<SeedPoint> points;
        List<SeedReport> reports;
        List<SeedEnrolment> enrolments;
        List<SeedCoupon> coupons;
        List<SeedOrder> orders;
    }

    static final class SeedPoint extends PointEvent {
        int daysAgo;
    }

    static final class SeedReport extends Report {
        int daysAgo;
    }

    static final class SeedEnrolment {
        long scheduleId;
        String status;
        boolean checkin;
        boolean checkout;
        Integer score;
    }

    static final class SeedCoupon {
        int quartersAgo;
        int count;
        int used;
        String state;
        int collectedDay;
    }

    static final class SeedOrder extends Order {
        int daysAgo;
        int minutes;
    }

    static final class SeedTask extends Task {
        int createdDaysAgo;
        int enrollEndMinutes;
        @SerializedName("schedules")
        List<SeedSchedule> seedSchedules;
    }

    static final class SeedSchedule {
        long scheduleId;
        String station;
        int beginMinutes;
        int endMinutes;
        int total;
    }

    static final class SeedLesson extends Lesson {
        int daysAgo;
    }

    static final class SeedNotification extends Notification {
        int daysAgo;
    }

    // ---- the state ----

    final ZoneId zone = ZoneId.systemDefault();
    final SecureRandom random = new SecureRandom();
    final long startTime = System.currentTimeMillis();
    /** The calendar day the server takes as today (null: the clock's). */
    LocalDate day;
    final String baseUrl;
    final Seed seed;

    final String bucket;
    final Map<String, Account> sessions = new HashMap<>();
    final Map<Long, Account> accounts = new LinkedHashMap<>();
    final Map<Long, Task> tasks = new LinkedHashMap<>();
    final Map<Long, Schedule> schedules = new HashMap<>();
    final List<Enrolment> enrolments = new ArrayList<>();
    final Map<Long, Report> reports = new LinkedHashMap<>();
    final List<PointEvent> points = new ArrayList<>();
    final Map<Integer, Lesson> lessons = new LinkedHashMap<>();
    final List<Notification> notifications = new ArrayList<>();
    final Map<String, Sms> sms = new HashMap<>();
    /** Every mobile's last code, kept after use (the message stays on the phone). */
    final Map<String, Sms> lastSms = new HashMap<>();
    final Map<String, Grant> pwdTokens = new HashMap<>();
    final Map<String, Grant> pidTokens = new HashMap<>();
    final Map<String, Credentials> credentials = new HashMap<>();
    final Map<Long, Set<Long>> viewedTasks = new HashMap<>();
    final List<String> suggestions = new ArrayList<>();
    final List<String> serverLog = new ArrayList<>();
    final ObjectStore objects = new ObjectStore();
    long nextAccountId = 1;
    long nextReportId = 1;
    int nextVolunteerCode = 1;

    Store(String baseUrl) {
        this.baseUrl = baseUrl;
        try (InputStream in = Store.class.getResourceAsStream("seed.json")) {
            if (in == null) {
                throw new IllegalStateException("seed.json is not on the class path beside server.volunteer.Store");
            }
            seed = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Seed.class);
        } catch (java.io.IOException e) {
            throw new UncheckedIOException(e);
        }
        bucket = String.valueOf(seed.oss.get("bucket"));
        for (Media m : seed.media) {
            objects.put(m.key, m.contentType, Base64.getDecoder().decode(m.base64));
        }
        for (SeedTask t : seed.tasks) {
            t.createdAt = daysAgo(t.createdDaysAgo);
            t.enrollEnd = startTime + t.enrollEndMinutes * 60_000L;
            for (SeedSchedule ss : t.seedSchedules) {
                Schedule s = new Schedule();
                s.scheduleId = ss.scheduleId;
                s.task = t;
                s.station = ss.station;
                s.beginTime = startTime + ss.beginMinutes * 60_000L;
                s.endTime = startTime + ss.endMinutes * 60_000L;
                s.total = ss.total;
                s.checkinCode = newSecret();
                s.checkoutCode = newSecret();
                t.schedules.add(s);
                schedules.put(s.scheduleId, s);
            }
            tasks.put(t.taskId, t);
        }
        for (SeedLesson l : seed.lessons) {
            l.date = daysAgo(l.daysAgo);
            lessons.put(l.id, l);
        }
        for (SeedNotification n : seed.notifications) {
            n.created_at = daysAgo(n.daysAgo);
            notifications.add(n);
        }
        for (SeedAccount sa : seed.accounts) {
            loadAccount(sa);
        }
    }

    private void loadAccount(SeedAccount sa) {
        Account a = new Account();
        a.id = sa.id;
        a.uuid = sa.uuid;
        a.mobile = sa.mobile;
        a.pwdSalt = sa.pwdSalt;
        a.pwdHash = sa.pwdHash;
        a.status = sa.status;
        a.blockmsg = sa.blockmsg;
        a.name = sa.name;
        a.pid = sa.pid;
        a.gender = sa.gender;
        a.nick = sa.nick;
        a.avatar = sa.avatar;
        a.photo = sa.photo;
        a.canModifyPhoto = sa.canModifyPhoto;
        a.line = sa.line;
        a.station = sa.station;
        a.jobtype = sa.jobtype;
        a.code = sa.code;
        a.experience = sa.experience;
        a.signup = daysAgo(sa.signupDaysAgo);
        a.ryxid = sa.ryxid;
        if (sa.pb != null) {
            a.pb.putAll(sa.pb);
        }
        if (sa.lessonStates != null) {
            for (Map.Entry<String, Integer> e : sa.lessonStates.entrySet()) {
                a.lessonStates.put(Integer.parseInt(e.getKey()), e.getValue());
            }
        }
        if (sa.readNotifications != null) {
            a.readNotifications.addAll(sa.readNotifications);
        }
        for (SeedPoint p : sa.points) {
            p.accountId = a.id;
            p.timestamp = daysAgo(p.daysAgo);
            points.add(p);
        }
        for (SeedReport r : sa.reports) {
            r.accountId = a.id;
            r.date = daysAgo(r.daysAgo);
            r.createdAt = r.date;
            r.line = lineOf(r.station);
            r.position = positionName(r.line, r.station, r.position_type, r.position_id);
            reports.put(r.id, r);
            nextReportId = Math.max(nextReportId, r.id + 1);
        }
        for (SeedEnrolment se : sa.enrolments) {
            Enrolment e = new Enrolment();
            e.accountId = a.id;
            e.schedule = schedules.get(se.scheduleId);
            e.status = se.status;
            e.enrolledAt = e.schedule.beginTime - 86_400_000L;
            e.checkinTime = se.checkin ? e.schedule.beginTime : 0;
            e.checkoutTime = se.checkout ? e.schedule.endTime : 0;
            e.score = se.score;
            enrolments.add(e);
        }
        LocalDate today = today();
        for (SeedCoupon sc : sa.coupons) {
            LocalDate quarterStart = today.withDayOfMonth(1)
                    .withMonth((today.getMonthValue() - 1) / 3 * 3 + 1).minusMonths(3L * sc.quartersAgo);
            Coupon c = new Coupon();
            c.year = quarterStart.getYear();
            c.quarter = (quarterStart.getMonthValue() - 1) / 3 + 1;
            c.count = sc.count;
            c.used = sc.used;
            c.state = sc.state;
            c.date = "CS_001".equals(sc.state) ? millis(quarterStart.plusDays(sc.collectedDay)) : 0;
            a.coupons.add(c);
        }
        for (SeedOrder o : sa.orders) {
            o.start_date = daysAgo(o.daysAgo);
            o.end_date = o.minutes > 0 ? o.start_date + o.minutes * 60_000L : 0;
            o.create_at = o.start_date;
            o.order_id = "O" + o.start_date;
            a.orders.add(o);
        }
        accounts.put(a.id, a);
        nextAccountId = Math.max(nextAccountId, a.id + 1);
        if (a.code != null && a.code.startsWith("V")) {
            nextVolunteerCode = Math.max(nextVolunteerCode, Integer.parseInt(a.code.substring(1)) + 1);
        }
    }

    // ---- helpers shared by the handlers ----

    long now() {
        return System.currentTimeMillis();
    }

    LocalDate today() {
        return day != null ? day : LocalDate.now(zone);
    }

    LocalDate dayOf(long millis) {
        return Instant.ofEpochMilli(millis).atZone(zone).toLocalDate();
    }

    long millis(LocalDate day) {
        return day.atStartOfDay(zone).toInstant().toEpochMilli();
    }

    /** The same time of day, n days before the server started. */
    long daysAgo(int n) {
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(startTime), zone).minusDays(n)
                .atZone(zone).toInstant().toEpochMilli();
    }

    String newSecret() {
        byte[] b = new byte[12];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    String newUuid() {
        return UUID.randomUUID().toString();
    }

    static String hash(String salt, String pwd) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] d = md.digest((salt + ":" + pwd).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte x : d) {
                sb.append(String.format("%02x", x));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The account of a live session, or ApiError 3010 (the app logs out on it). */
    Account user(Req req) {
        String token = req.param("token");
        Account a = token == null ? null : sessions.get(token);
        if (a == null) {
            throw new ApiError(3010, "登录已失效，请重新登录");
        }
        return a;
    }

    String openSession(Account a) {
        String token = newSecret() + newSecret();
        sessions.put(token, a);
        return token;
    }

    void closeSessions(Account a) {
        sessions.values().removeIf(x -> x == a);
    }

    Account accountByMobile(String mobile) {
        for (Account a : accounts.values()) {
            if (mobile.equals(a.mobile)) {
                return a;
            }
        }
        return null;
    }

    Account accountByPid(String pid) {
        for (Account a : accounts.values()) {
            if (a.pid != null && pid.equalsIgnoreCase(a.pid)) {
                return a;
            }
        }
        return null;
    }

    /** URL of a stored object (an object key as the app sends it), or "" for none. */
    String url(String key) {
        if (key == null || key.isEmpty()) {
            return "";
        }
        return baseUrl + "/" + bucket + "/" + key;
    }

    List<String> urls(List<String> keys) {
        List<String> out = new ArrayList<>();
        for (String k : keys) {
            out.add(url(k));
        }
        return out;
    }

    Line line(String code) {
        for (Line l : seed.lines) {
            if (l.lineCode.equals(code)) {
                return l;
            }
        }
        return null;
    }

    StationItem station(String code) {
        for (Line l : seed.lines) {
            for (StationItem s : l.stationList) {
                if (s.stationCode.equals(code)) {
                    return s;
                }
            }
        }
        return null;
    }

    String stationName(String code) {
        StationItem s = code == null ? null : station(code);
        return s == null ? "" : s.name;
    }

    /** The line a station code belongs to ("" for none). */
    String lineOf(String stationCode) {
        for (Line l : seed.lines) {
            for (StationItem s : l.stationList) {
                if (s.stationCode.equals(stationCode)) {
                    return l.lineCode;
                }
            }
        }
        return "";
    }

    /** The place a report names: a carriage, exit, hall, platform or transfer of the station. */
    String positionName(String lineCode, String stationCode, int type, int id) {
        StationItem s = station(stationCode);
        if (s == null) {
            return null;
        }
        switch (type) {
            case 0: {
                Line l = line(lineCode);
                if (l != null && l.carriageList != null) {
                    for (Carriage c : l.carriageList) {
                        if (c.id == id) {
                            return c.carNumber;
                        }
                    }
                }
                return null;
            }
            case 1:
                for (Exit e : s.exits) {
                    if (e.id == id) {
                        return e.exit;
                    }
                }
                return null;
            case 2:
                return "站厅";
            case 3:
                return "站台";
            case 4:
                for (Named n : s.transfers) {
                    if (n.id == id) {
                        return n.name;
                    }
                }
                return null;
            default:
                return null;
        }
    }

    String squadronOf(String stationCode) {
        for (SeedSquadron s : seed.squadrons) {
            if (s.stations.contains(stationCode)) {
                return s.name;
            }
        }
        return "";
    }

    Rule rule(int id) {
        for (Rule r : seed.ruleList) {
            if (r.id == id) {
                return r;
            }
        }
        return null;
    }

    String dictName(String dict, String bianma) {
        for (DicItem d : seed.dicList) {
            if (d.name.equals(dict)) {
                for (DicSub s : d.subDict) {
                    if (s.bianma.equals(bianma)) {
                        return s.name;
                    }
                }
            }
        }
        return null;
    }

    void addPoints(Account a, PointEvent template, int recordId) {
        PointEvent p = new PointEvent();
        p.accountId = a.id;
        p.timestamp = now();
        p.category = template.category;
        p.event_id = template.event_id;
        p.event_name = template.event_name;
        p.sup_eventtype_id = template.sup_eventtype_id;
        p.sup_eventtype_name = template.sup_eventtype_name;
        p.sub_eventtype_name = template.sub_eventtype_name;
        p.record_id = recordId;
        p.score_value = template.score_value;
        p.score_type = template.score_type;
        points.add(p);
    }
}
