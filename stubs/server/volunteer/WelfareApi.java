// Stand-in for the volunteer app's backend (utils/API.java BASE_URL, https://www.volunteer-service.example),
// which cannot be reached from here; a small working replacement written from the app's callers.
// This file: the voucher, journey and binding endpoints.
package server.volunteer;

import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Welfare: the quarterly ride vouchers (state CS_000 to collect, CS_001 collected, CS_002 lapsed),
 * the journeys made with them, and the member id of the ride app, which exists once the user has
 * bound their ID number and name (BindInfo); before that getBind answers 6002.
 */
final class WelfareApi {

    private final Store s;

    WelfareApi(Store s) {
        this.s = s;
    }

    /** getCoupon (date = yyMM): voucher counts up to that month and the points earned in it. */
    Reply coupons(Req req) {
        Store.Account a = s.user(req);
        String date = req.param("date");
        if (date == null || !date.matches("\\d{2}(0[1-9]|1[0-2])")) {
            throw new ApiError(6003, "日期参数缺失");
        }
        YearMonth m = YearMonth.of(2000 + Integer.parseInt(date.substring(0, 2)), Integer.parseInt(date.substring(2)));
        int quarter = (m.getMonthValue() - 1) / 3 + 1;
        int total = 0;
        int used = 0;
        int expired = 0;
        int available = 0;
        int expiring = 0;
        for (Store.Coupon c : a.coupons) {
            if (c.year > m.getYear() || c.year == m.getYear() && c.quarter > quarter) {
                continue;
            }
            total += c.count;
            used += c.used;
            if ("CS_002".equals(c.state)) {
                expired += c.count;
            }
            if ("CS_001".equals(c.state)) {
                available += c.count - c.used;
                if (c.year == m.getYear() && c.quarter == quarter) {
                    expiring += c.count - c.used;
                }
            }
        }
        int score = 0;
        for (Store.PointEvent p : s.points) {
            if (p.accountId == a.id && YearMonth.from(s.dayOf(p.timestamp)).equals(m)
                    && ("task".equals(p.category) || "upload".equals(p.category))) {
                score += p.score_value;
            }
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("total", total);
        d.put("available", available);
        d.put("used", used);
        d.put("expired", expired);
        d.put("score", score);
        d.put("expire", (double) expiring);
        return Reply.ok(d);
    }

    /** getCouponHistory: every quarter's vouchers, newest first. */
    Reply couponHistory(Req req) {
        Store.Account a = s.user(req);
        List<Store.Coupon> list = new ArrayList<>(a.coupons);
        list.sort(Comparator.comparingInt((Store.Coupon c) -> c.year * 10 + c.quarter).reversed());
        List<Map<String, Object>> out = new ArrayList<>();
        for (Store.Coupon c : list) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("year", c.year);
            m.put("quarter", c.quarter);
            m.put("count", c.count);
            m.put("date", c.date);
            m.put("state", c.state);
            out.add(m);
        }
        return Reply.ok(out);
    }

    /** getOrders: journeys, newest first, page from 0 of "count" items. */
    Reply orders(Req req) {
        Store.Account a = s.user(req);
        int page = Math.max(0, req.intParam("page", 0));
        int count = Math.max(1, req.intParam("count", 20));
        List<Store.Order> all = new ArrayList<>(a.orders);
        all.sort(Comparator.comparingLong((Store.Order o) -> o.create_at).reversed());
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = page * count; i < Math.min(all.size(), page * count + count); i++) {
            Store.Order o = all.get(i);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("type", o.type);
            m.put("start_status", o.start_status);
            m.put("end_status", o.end_status);
            m.put("start_station", o.start_station);
            m.put("start_station_name", s.stationName(o.start_station));
            m.put("end_station", o.end_station);
            m.put("end_station_name", s.stationName(o.end_station));
            m.put("start_date", o.start_date);
            m.put("end_date", o.end_date);
            m.put("update_at", Math.max(o.start_date, o.end_date));
            m.put("create_at", o.create_at);
            m.put("order_id", o.order_id);
            m.put("coupon_id", o.coupon_id);
            if (o.miss_order_num != null) {
                m.put("miss_order_num", o.miss_order_num);
            }
            list.add(m);
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("list", list);
        return Reply.ok(d);
    }

    /** getBind: the ride app member id, or 6002 until the ID number and name are bound. */
    Reply bind(Req req) {
        Store.Account a = s.user(req);
        if (a.ryxid == null || a.ryxid.isEmpty()) {
            throw new ApiError(6002, "绑定信息不匹配");
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("ryxId", a.ryxid);
        return Reply.ok(d);
    }
}
