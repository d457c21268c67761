// Stand-in for the volunteer app's backend (utils/API.java BASE_URL, https://www.volunteer-service.example),
// which cannot be reached from here; a small working replacement written from the app's callers.
// This file: the account endpoints.
package server.volunteer;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Accounts: SMS codes, register, log in by mobile or ID number, the person record the home screen
 * reads, password check/change/reset (pwdtoken, pidtoken), phone change, ID/name binding, the
 * volunteer application, station change and cancelling the account.
 */
final class AccountApi {

    static final List<String> ENABLED = Arrays.asList("US_011", "US_012", "US_013");
    private static final long GRANT_MILLIS = 10 * 60_000L;

    private final Store s;

    AccountApi(Store s) {
        this.s = s;
    }

    // ---- user record ----

    private static String str(String v) {
        return v == null ? "" : v;
    }

    /** The fields of User.UserItem every screen that stores the user reads. */
    Map<String, Object> userData(Store.Account a) {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("status", str(a.status));
        d.put("uuid", str(a.uuid));
        d.put("phone", str(a.mobile));
        d.put("nick", str(a.nick));
        d.put("avatar", s.url(a.avatar));
        d.put("name", str(a.name));
        d.put("pid", str(a.pid));
        d.put("gender", str(a.gender));
        d.put("line", str(a.line));
        d.put("station", str(a.station));
        d.put("squadron_name", a.station == null ? "" : s.squadronOf(a.station));
        d.put("jobtype", str(a.jobtype));
        String job = a.jobtype == null ? null : s.dictName("职业", a.jobtype);
        d.put("job", str(job));
        d.put("code", str(a.code));
        d.put("signup", a.signup > 0 ? String.valueOf(a.signup) : "");
        d.put("photo", s.url(a.photo));
        d.put("can_modify_photo", a.canModifyPhoto);
        d.put("ryxid", str(a.ryxid));
        Map<String, Object> pb = new LinkedHashMap<>();
        pb.put("isTester", Boolean.TRUE.equals(a.pb.get("isTester")));
        pb.put("PB_001", Boolean.TRUE.equals(a.pb.get("PB_001")));
        pb.put("PB_002", Boolean.TRUE.equals(a.pb.get("PB_002")));
        d.put("pb", pb);
        if (a.blockmsg != null) {
            d.put("blockmsg", a.blockmsg);
        }
        return d;
    }

    // ---- SMS codes ----

    /** PostSendSmsCode: checkrepeat=1 (register, new phone) refuses a known mobile, else it must be known. */
    Reply sendSmsCode(Req req) {
        String mobile = req.require("mobile");
        if (!mobile.matches("1\\d{10}")) {
            throw new ApiError(2004, "手机号不正确");
        }
        Store.Account a = s.accountByMobile(mobile);
        if ("1".equals(req.param("checkrepeat"))) {
            if (a != null) {
                throw new ApiError(3001, "手机号已注册");
            }
        } else if (a == null) {
            throw new ApiError(2003, "手机号不存在");
        }
        Store.Sms prev = s.sms.get(mobile);
        if (prev != null && s.now() - prev.sentAt < 60_000L) {
            throw new ApiError(1002, "操作过于频繁");
        }
        Store.Sms sms = new Store.Sms();
        sms.code = String.format("%06d", s.random.nextInt(1_000_000));
        sms.sentAt = s.now();
        sms.expires = sms.sentAt + s.seed.smsCodeMinutes * 60_000L;
        s.sms.put(mobile, sms);
        s.lastSms.put(mobile, sms);
        // The code is only printed to the server's console, not sent to the phone as a text
        // message as a real SMS-code service would send it, so whoever tests registration or
        // password reset reads it from that output.
        System.out.println("[volunteer-server] SMS to " + mobile + ": code " + sms.code);
        return Reply.ok(null, "验证码已发送");
    }

    /** Consumes the code sent to this mobile, or ApiError 2002. */
    private void checkSms(String mobile, String verify) {
        Store.Sms sms = s.sms.get(mobile);
        if (sms == null || verify == null || !sms.code.equals(verify.trim())) {
            throw new ApiError(2002, "验证码错误");
        }
        if (sms.expires < s.now()) {
            s.sms.remove(mobile);
            throw new ApiError(2002, "验证码已过期");
        }
        s.sms.remove(mobile);
    }

    private static void checkPasswordRule(String pwd) {
        if (!pwd.matches("[A-Za-z0-9_]{6,20}")) {
            throw new ApiError(3005, "密码为6-20位字母、数字或下划线");
        }
    }

    private void setPassword(Store.Account a, String pwd) {
        a.pwdSalt = s.newSecret().substring(0, 8);
        a.pwdHash = Store.hash(a.pwdSalt, pwd);
        a.failedLogins = 0;
        a.lockedOn = null;
    }

    private boolean passwordMatches(Store.Account a, String pwd) {
        return pwd != null && Store.hash(a.pwdSalt, pwd).equals(a.pwdHash);
    }

    private String grant(Map<String, Store.Grant> grants, Store.Account a) {
        Store.Grant g = new Store.Grant();
        g.accountId = a.id;
        g.expires = s.now() + GRANT_MILLIS;
        String t = s.newSecret();
        grants.put(t, g);
        return t;
    }

    /** The account a grant token stands for, or null when unknown or expired. */
    private Store.Account take(Map<String, Store.Grant> grants, String token) {
        Store.Grant g = token == null ? null : grants.get(token);
        if (g == null || g.expires < s.now()) {
            return null;
        }
        return s.accounts.get(g.accountId);
    }

    // ---- register / log in ----

    Reply register(Req req) {
        String mobile = req.require("mobile");
        String verify = req.require("verify");
        String pwd = req.require("pwd");
        if (!mobile.matches("1\\d{10}")) {
            throw new ApiError(3011, "手机号格式错误");
        }
        if (s.accountByMobile(mobile) != null) {
            throw new ApiError(3001, "手机号已注册");
        }
        checkPasswordRule(pwd);
        checkSms(mobile, verify);
        Store.Account a = new Store.Account();
        a.id = s.nextAccountId++;
        a.uuid = s.newUuid();
        a.mobile = mobile;
        a.status = "US_000";
        a.canModifyPhoto = true;
        a.ryxid = "";
        setPassword(a, pwd);
        s.accounts.put(a.id, a);
        String token = s.openSession(a);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("id", String.valueOf(a.id));
        d.put("uuid", a.uuid);
        d.put("token", token);
        return Reply.ok(d, "注册成功").with("token", token);
    }

    /** PostLogin: by "mobile", or by "pid" (ID number). Wrong passwords count down pwdremain. */
    Reply login(Req req) {
        String pwd = req.require("pwd");
        String pid = req.param("pid");
        Store.Account a;
        if (pid != null && !pid.trim().isEmpty()) {
            a = s.accountByPid(pid.trim());
        } else {
            a = s.accountByMobile(req.require("mobile"));
        }
        if (a == null) {
            throw new ApiError(4001, "账号不存在");
        }
        if (s.today().equals(a.lockedOn)) {
            throw new ApiError(3008, "密码错误且错误次数达到上限");
        }
        if (!passwordMatches(a, pwd)) {
            a.failedLogins++;
            int remain = s.seed.passwordAttempts - a.failedLogins;
            if (remain <= 0) {
                a.lockedOn = s.today();
                throw new ApiError(3008, "密码错误且错误次数达到上限");
            }
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("pwdremain", remain);
            return Reply.fail(3007, "账号或密码错误", d);
        }
        a.failedLogins = 0;
        String token = s.openSession(a);
        Map<String, Object> d = userData(a);
        d.put("token", token);
        return Reply.ok(d, "登录成功").with("token", token);
    }

    Reply logout(Req req) {
        s.user(req);
        s.sessions.remove(req.param("token"));
        return Reply.ok(null, "已退出登录");
    }

    Reply personStatus(Req req) {
        Store.Account a = s.user(req);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("status", a.status);
        if (a.blockmsg != null) {
            d.put("blockmsg", a.blockmsg);
        }
        return Reply.ok(d);
    }

    /** GetIndexState: the person record plus what the home screen derives from it today. */
    Reply personInfo(Req req) {
        Store.Account a = s.user(req);
        LocalDate today = s.today();
        Map<String, Object> d = userData(a);
        d.put("checkin", a.checkins.contains(today));
        LocalDate birth = birthday(a.pid);
        d.put("isBirthday", birth != null && birth.getMonthValue() == today.getMonthValue()
                && birth.getDayOfMonth() == today.getDayOfMonth() ? 1 : 0);
        String md = today.format(DateTimeFormatter.ofPattern("MM-dd"));
        for (Map<String, String> h : s.seed.holidays) {
            if (md.equals(h.get("date"))) {
                d.put("holiday", s.url(h.get("image")));
            }
        }
        String week = weekReport(a);
        if (week != null) {
            d.put("weekReport", week);
        }
        d.put("appShowExaminationMenu", "US_011".equals(a.status) ? 1 : 0);
        Store.SeedQuickUpload q = s.seed.quickUpload;
        Store.Rule r = q == null ? null : s.rule(q.ruleId);
        d.put("quickUploadTypeEnable", q != null && r != null ? q.enable : 0);
        if (q != null && r != null && q.enable > 0) {
            d.put("quickUploadTypeName1", r.event_type1_name);
            d.put("quickUploadTypeName2", r.event_type2_name);
            d.put("quickUploadTypeId2", r.event_type2_id);
            d.put("quickUploadTypeCode", r.event_type1_id);
            d.put("quickUploadTypeCode2", r.id);
            d.put("quickUploadTypeAction", r.event_name);
            d.put("quickUploadTypeButtonLeft", q.buttonLeft);
            d.put("quickUploadTypeButtonRight", q.buttonRight);
        }
        return Reply.ok(d);
    }

    /**
     * The Monday of last week, once per week, when the user did something that week (check-ins or
     * points); the home screen opens the week report page whenever this is set.
     */
    private String weekReport(Store.Account a) {
        LocalDate monday = s.today().with(DayOfWeek.MONDAY).minusWeeks(1);
        if (monday.equals(a.weekReportServed)) {
            return null;
        }
        LocalDate end = monday.plusDays(7);
        boolean active = !a.checkins.subSet(monday, end).isEmpty();
        for (Store.PointEvent p : s.points) {
            LocalDate day = s.dayOf(p.timestamp);
            if (p.accountId == a.id && !day.isBefore(monday) && day.isBefore(end)) {
                active = true;
            }
        }
        if (!active) {
            return null;
        }
        a.weekReportServed = monday;
        return monday.toString();
    }

    // ---- passwords ----

    /** CheckedPwd: the current password gives a pwdtoken for SetNewPwd. */
    Reply checkPwd(Req req) {
        Store.Account a = s.user(req);
        if (!passwordMatches(a, req.require("pwd"))) {
            throw new ApiError(3007, "账号或密码错误");
        }
        String t = grant(s.pwdTokens, a);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("pwdtoken", t);
        return Reply.ok(d).with("pwdtoken", t);
    }

    /** CheckMobile (forgotten password): an applied volunteer must then prove the ID number. */
    Reply checkMobile(Req req) {
        String mobile = req.require("mobile");
        Store.Account a = s.accountByMobile(mobile);
        if (a == null) {
            throw new ApiError(2003, "手机号不存在");
        }
        checkSms(mobile, req.require("verify"));
        Map<String, Object> d = new LinkedHashMap<>();
        boolean applied = a.pid != null && !a.pid.isEmpty();
        d.put("applied", applied);
        if (applied) {
            d.put("pidtoken", grant(s.pidTokens, a));
        } else {
            String t = grant(s.pwdTokens, a);
            d.put("pwdtoken", t);
        }
        return Reply.ok(d);
    }

    Reply checkPid(Req req) {
        String pid = req.require("pid");
        String pidtoken = req.param("pidtoken");
        Store.Account a = take(s.pidTokens, pidtoken);
        if (a == null) {
            throw new ApiError(3016, "验证身份证号超时 / 为空");
        }
        if (!pid.equalsIgnoreCase(a.pid)) {
            throw new ApiError(3017, "请输入正确的身份证号");
        }
        s.pidTokens.remove(pidtoken);
        String t = grant(s.pwdTokens, a);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("pwdtoken", t);
        return Reply.ok(d).with("pwdtoken", t);
    }

    Reply setNewPwd(Req req) {
        String pwd = req.require("pwd");
        String pwdtoken = req.param("pwdtoken");
        Store.Account a = take(s.pwdTokens, pwdtoken);
        if (a == null) {
            throw new ApiError(3015, "修改密码超时 / 为空");
        }
        checkPasswordRule(pwd);
        setPassword(a, pwd);
        s.pwdTokens.remove(pwdtoken);
        return Reply.ok(null, "密码修改成功");
    }

    // ---- profile ----

    Reply modifyPhone(Req req) {
        Store.Account a = s.user(req);
        String phone = req.require("phone");
        String verify = req.require("verify");
        if (!passwordMatches(a, req.require("pwd"))) {
            throw new ApiError(3007, "账号或密码错误");
        }
        if (!phone.matches("1\\d{10}")) {
            throw new ApiError(3011, "手机号格式错误");
        }
        Store.Account other = s.accountByMobile(phone);
        if (other != null && other != a) {
            throw new ApiError(3001, "手机号已注册");
        }
        checkSms(phone, verify);
        a.mobile = phone;
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("phone", phone);
        return Reply.ok(d, "手机号修改成功");
    }

    Reply modifyInfo(Req req) {
        Store.Account a = s.user(req);
        String nick = req.param("nick");
        String avatar = req.param("avatar");
        if (nick == null && avatar == null) {
            throw new ApiError(3005, "参数不完整");
        }
        if (nick != null) {
            nick = nick.trim();
            if (nick.isEmpty() || nick.codePointCount(0, nick.length()) > 8) {
                throw new ApiError(3006, "昵称不合规范（可重名）");
            }
        }
        if (avatar != null && !s.objects.has(avatar)) {
            throw new ApiError(3005, "头像未上传");
        }
        if (nick != null) {
            a.nick = nick;
        }
        if (avatar != null) {
            a.avatar = avatar;
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("avatar", s.url(a.avatar));
        d.put("nick", str(a.nick));
        return Reply.ok(d, "修改成功");
    }

    /** postPhoto: the card photo may be replaced once (can_modify_photo). */
    Reply postPhoto(Req req) {
        Store.Account a = s.user(req);
        String photo = req.require("photo");
        if (!a.canModifyPhoto) {
            throw new ApiError(5001, "无操作权限");
        }
        if (!s.objects.has(photo)) {
            throw new ApiError(3005, "照片未上传");
        }
        a.photo = photo;
        a.canModifyPhoto = false;
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("photo", s.url(photo));
        return Reply.ok(d, "修改成功");
    }

    /** ChangStation: the squadron follows the station. */
    Reply changeStation(Req req) {
        Store.Account a = s.user(req);
        String line = req.require("line");
        String station = req.require("station");
        if (s.line(line) == null || !onLine(line, station)) {
            throw new ApiError(4008, "指定支队/中队/路线/站点不存在");
        }
        a.line = line;
        a.station = station;
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("line", line);
        d.put("station", station);
        d.put("squadron_name", s.squadronOf(station));
        return Reply.ok(d, "修改成功");
    }

    private boolean onLine(String line, String station) {
        for (Store.StationItem st : s.line(line).stationList) {
            if (st.stationCode.equals(station)) {
                return true;
            }
        }
        return false;
    }

    /** BindInfo: the ID number and name must be the account's own; binding gives the member id. */
    Reply bindInfo(Req req) {
        Store.Account a = s.user(req);
        String pid = req.require("pid");
        String name = req.require("name");
        if (a.pid == null || !pid.equalsIgnoreCase(a.pid) || !name.equals(a.name)) {
            throw new ApiError(6002, "绑定信息不匹配");
        }
        if (a.ryxid == null || a.ryxid.isEmpty()) {
            a.ryxid = String.format("RYX%010d", a.id * 7919 + s.random.nextInt(1_000_000));
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("ryxid", a.ryxid);
        return Reply.ok(d, "绑定成功");
    }

    Reply cancelAccount(Req req) {
        Store.Account a = s.user(req);
        for (Store.Enrolment e : s.enrolments) {
            if (e.accountId == a.id && ("00".equals(e.status) || "10".equals(e.status))) {
                e.status = "30";
                e.cancelTime = s.now();
            }
        }
        s.closeSessions(a);
        s.accounts.remove(a.id);
        return Reply.ok(null, "账号已注销");
    }

    // ---- volunteer application ----

    Reply enlistAvailable(Req req) {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("register", Boolean.TRUE.equals(s.seed.enlist.get("register")));
        d.put("apply", Boolean.TRUE.equals(s.seed.enlist.get("apply")));
        d.put("message", String.valueOf(s.seed.enlist.get("message")));
        return Reply.ok(d);
    }

    /** Volunteer: the application form; it moves the account to US_100 (training and exam). */
    Reply apply(Req req) {
        Store.Account a = s.user(req);
        if (!Boolean.TRUE.equals(s.seed.enlist.get("apply"))) {
            throw new ApiError(3013, String.valueOf(s.seed.enlist.get("message")));
        }
        if (!"US_000".equals(a.status) && !"US_007".equals(a.status)) {
            throw new ApiError(3013, "志愿者状态异常");
        }
        String name = req.require("name");
        String pid = req.require("pid").toUpperCase();
        String jobtype = req.require("jobtype");
        String line = req.require("line");
        String station = req.require("station");
        String photo = req.require("photo");
        LocalDate birth = birthday(pid);
        if (birth == null) {
            throw new ApiError(3012, "身份证号格式错误");
        }
        Store.Account other = s.accountByPid(pid);
        if (other != null && other != a) {
            throw new ApiError(3003, "身份证号已注册");
        }
        int age = birth.until(s.today()).getYears();
        if (age < s.seed.ageRange[0] || age > s.seed.ageRange[1]) {
            throw new ApiError(3014, "志愿者年龄不在合适年龄段");
        }
        if (s.dictName("职业", jobtype) == null) {
            throw new ApiError(3005, "参数不完整");
        }
        if (s.line(line) == null || !onLine(line, station)) {
            throw new ApiError(4008, "指定支队/中队/路线/站点不存在");
        }
        if (!s.objects.has(photo)) {
            throw new ApiError(3005, "照片未上传");
        }
        a.name = name.trim();
        a.pid = pid;
        a.gender = genderOf(pid);
        a.jobtype = jobtype;
        a.line = line;
        a.station = station;
        a.experience = "1".equals(req.param("experience")) ? 1 : 0;
        a.photo = photo;
        a.pidurl = req.param("pidurl");
        a.status = "US_100";
        a.signup = s.now();
        if (a.code == null || a.code.isEmpty()) {
            a.code = String.format("V%06d", s.nextVolunteerCode++);
        }
        return Reply.ok(null, "申请已提交");
    }

    /** The birth date of a valid 18-digit (with check digit) or 15-digit ID number, else null. */
    static LocalDate birthday(String pid) {
        if (pid == null) {
            return null;
        }
        String digits;
        if (pid.matches("\\d{17}[0-9Xx]")) {
            int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
            int sum = 0;
            for (int i = 0; i < 17; i++) {
                sum += (pid.charAt(i) - '0') * w[i];
            }
            if ("10X98765432".charAt(sum % 11) != Character.toUpperCase(pid.charAt(17))) {
                return null;
            }
            digits = pid.substring(6, 14);
        } else if (pid.matches("\\d{15}")) {
            digits = "19" + pid.substring(6, 12);
        } else {
            return null;
        }
        try {
            return LocalDate.parse(digits, DateTimeFormatter.BASIC_ISO_DATE);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    /** GX_001 (male) for an odd sequence digit, GX_002 (female) for an even one. */
    static String genderOf(String pid) {
        char c = pid.length() == 18 ? pid.charAt(16) : pid.charAt(14);
        return (c - '0') % 2 == 1 ? "GX_001" : "GX_002";
    }
}
