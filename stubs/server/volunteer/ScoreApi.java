// Stand-in for the volunteer app's backend (utils/API.java BASE_URL, https://www.volunteer-service.example),
// which cannot be reached from here; a small working replacement written from the app's callers.
// This file: the points endpoints.
package server.volunteer;

import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Points. Every point event has a category: upload (event reports), task, training,
 * examination or checkin. serviceTotal = task + upload. In the beans with type1..type3 fields,
 * type1 = examination, type2 = task, type3 = upload; "score" and "count" are the period's sum and
 * number of events, "total" the running sum up to the period's end, "today" today's sum.
 */
final class ScoreApi {

    private final Store s;

    ScoreApi(Store s) {
        this.s = s;
    }

    private List<Store.PointEvent> events(Store.Account a, LocalDate from, LocalDate to) {
        List<Store.PointEvent> out = new ArrayList<>();
        for (Store.PointEvent p : s.points) {
            LocalDate d = s.dayOf(p.timestamp);
            if (p.accountId == a.id && !d.isBefore(from) && d.isBefore(to)) {
                out.add(p);
            }
        }
        out.sort(Comparator.comparingLong((Store.PointEvent p) -> p.timestamp).reversed());
        return out;
    }

    private static int sum(List<Store.PointEvent> list, String category) {
        int n = 0;
        for (Store.PointEvent p : list) {
            if (category == null || category.equals(p.category)) {
                n += p.score_value;
            }
        }
        return n;
    }

    private static int count(List<Store.PointEvent> list, String category) {
        int n = 0;
        for (Store.PointEvent p : list) {
            if (category.equals(p.category)) {
                n++;
            }
        }
        return n;
    }

    /** upload, task, training, examination, checkin, total, serviceTotal of a list of events. */
    private static Map<String, Object> sums(List<Store.PointEvent> list) {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("upload", sum(list, "upload"));
        d.put("task", sum(list, "task"));
        d.put("training", sum(list, "training"));
        d.put("examination", sum(list, "examination"));
        d.put("checkin", sum(list, "checkin"));
        d.put("total", sum(list, null));
        d.put("serviceTotal", sum(list, "task") + sum(list, "upload"));
        return d;
    }

    private static final LocalDate EPOCH = LocalDate.of(1970, 1, 1);

    private List<Store.PointEvent> month(Store.Account a, YearMonth m) {
        return events(a, m.atDay(1), m.plusMonths(1).atDay(1));
    }

    /** scoreTotal: all-time sums, monthTotal for the current month. */
    Reply total(Req req) {
        Store.Account a = s.user(req);
        Map<String, Object> d = sums(events(a, EPOCH, s.today().plusDays(1)));
        d.put("monthTotal", sum(month(a, YearMonth.from(s.today())), null));
        return Reply.ok(d);
    }

    /** A month as "yyyyMM". */
    private static YearMonth parseMonth(String v) {
        try {
            if (v != null && v.matches("\\d{4}(0[1-9]|1[0-2])")) {
                return YearMonth.of(Integer.parseInt(v.substring(0, 4)), Integer.parseInt(v.substring(4)));
            }
        } catch (RuntimeException e) {
            // falls through
        }
        throw new ApiError(6003, "日期参数缺失");
    }

    private Map<String, Object> event(Store.Account a, Store.PointEvent p) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("timestamp", p.timestamp);
        m.put("event_id", p.event_id);
        m.put("event_name", p.event_name);
        m.put("sup_eventtype_id", p.sup_eventtype_id);
        m.put("sup_eventtype_name", p.sup_eventtype_name);
        m.put("sub_eventtype_name", p.sub_eventtype_name);
        m.put("record_id", p.record_id);
        m.put("score_value", p.score_value);
        m.put("score_type", p.score_type);
        m.put("vol_uuid", a.uuid);
        m.put("vol_name", a.name);
        m.put("vol_code", a.code);
        return m;
    }

    /** scoreMonthList: one month's sums (total = the month's) and its events, pageNum from 1. */
    Reply monthList(Req req) {
        Store.Account a = s.user(req);
        YearMonth m = parseMonth(req.param("month"));
        int pageNum = Math.max(1, req.intParam("pageNum", 1));
        int pageSize = Math.max(1, req.intParam("pageSize", 20));
        List<Store.PointEvent> list = month(a, m);
        Map<String, Object> d = sums(list);
        d.put("monthTotal", sum(list, null));
        List<Map<String, Object>> events = new ArrayList<>();
        for (int i = (pageNum - 1) * pageSize; i < Math.min(list.size(), pageNum * pageSize); i++) {
            events.add(event(a, list.get(i)));
        }
        d.put("events", events);
        return Reply.ok(d);
    }

    private void types(Map<String, Object> d, Store.Account a, LocalDate from, LocalDate to, boolean today) {
        String[] cats = {"examination", "task", "upload"};
        List<Store.PointEvent> period = events(a, from, to);
        List<Store.PointEvent> upTo = events(a, EPOCH, to);
        List<Store.PointEvent> day = events(a, s.today(), s.today().plusDays(1));
        for (int i = 0; i < 3; i++) {
            d.put("type" + (i + 1) + "score", sum(period, cats[i]));
            d.put("type" + (i + 1) + "count", count(period, cats[i]));
            d.put("type" + (i + 1) + "total", sum(upTo, cats[i]));
            if (today) {
                d.put("type" + (i + 1) + "today", sum(day, cats[i]));
            }
        }
    }

    /**
     * scoreHistoryMonth: {"yyyy": [month, ...]} for the current year and span-1 before it, each
     * year's months newest first (the current year up to this month).
     */
    Reply historyMonths(Req req) {
        Store.Account a = s.user(req);
        int span = Math.min(10, Math.max(1, req.intParam("span", 3)));
        YearMonth now = YearMonth.from(s.today());
        Map<String, Object> d = new LinkedHashMap<>();
        for (int y = now.getYear(); y > now.getYear() - span; y--) {
            List<Map<String, Object>> months = new ArrayList<>();
            for (int mo = y == now.getYear() ? now.getMonthValue() : 12; mo >= 1; mo--) {
                YearMonth ym = YearMonth.of(y, mo);
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("date", ym.toString());
                m.put("year", y);
                m.put("month", mo);
                m.put("total", sum(month(a, ym), null));
                m.put("Timestamp", s.millis(ym.atDay(1)));
                types(m, a, ym.atDay(1), ym.plusMonths(1).atDay(1), false);
                months.add(m);
            }
            d.put(String.valueOf(y), months);
        }
        return Reply.ok(d);
    }

    /** monthScoreCurrent (/api/score/current): ScoreMonthBean of this month (checkin = today's). */
    Reply current(Req req) {
        Store.Account a = s.user(req);
        List<Store.PointEvent> list = month(a, YearMonth.from(s.today()));
        Map<String, Object> d = sums(list);
        d.put("monthTotal", sum(list, null));
        d.put("total", sum(events(a, EPOCH, s.today().plusDays(1)), null));
        d.put("checkin", sum(events(a, s.today(), s.today().plusDays(1)), "checkin"));
        return Reply.ok(d);
    }

    /** monthScore (/api/score/<yyyyMM>): IntegralBean of that month. */
    Reply monthScore(Req req, String month) {
        Store.Account a = s.user(req);
        YearMonth m = parseMonth(month);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("year", m.getYear());
        d.put("month", m.getMonthValue());
        types(d, a, m.atDay(1), m.plusMonths(1).atDay(1), true);
        d.put("checkin_days", a.checkins.subSet(m.atDay(1), m.plusMonths(1).atDay(1)).size());
        d.put("checkin", a.checkins.contains(s.today()));
        List<Map<String, Object>> events = new ArrayList<>();
        for (Store.PointEvent p : month(a, m)) {
            events.add(event(a, p));
        }
        d.put("events", events);
        return Reply.ok(d);
    }

    /** scoreMonth (/score/month/<yyyyMM>): MonthHistoricalIntegralBean of that month. */
    Reply scoreMonth(Req req, String month) {
        Store.Account a = s.user(req);
        YearMonth m = parseMonth(month);
        Map<String, Object> d = new LinkedHashMap<>();
        types(d, a, m.atDay(1), m.plusMonths(1).atDay(1), false);
        List<Map<String, Object>> events = new ArrayList<>();
        for (Store.PointEvent p : month(a, m)) {
            events.add(event(a, p));
        }
        d.put("events", events);
        return Reply.ok(d);
    }
}
