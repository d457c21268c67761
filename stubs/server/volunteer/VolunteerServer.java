// Stand-in for the volunteer app's backend (utils/API.java BASE_URL, https://www.volunteer-service.example),
// which cannot be reached from here; a small working replacement written from the app's callers.
// This file: the HTTP server, its routes and the accessors tests use.
package server.volunteer;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * Stand-in for the volunteer app's backend (utils/API.java, https://www.volunteer-service.example),
 * which cannot be reached from here. A small working replacement written from the app's callers:
 * state in memory, seeded from seed.json beside this class, every reply computed from the request
 * and that state, in the envelope {success, code, msg, data}; it also holds the object storage the
 * app's OSS uploads go to. Plain JDK HTTP server and Gson, so it runs in a plain JVM and inside
 * tests. The app is pointed at it with -Dvolunteer.server=<baseUrl> (read by API.BASE_URL).
 */
public final class VolunteerServer {

    private final HttpServer http;
    private final ExecutorService pool;
    private final Store store;
    private final AccountApi accounts;
    private final TaskApi tasks;
    private final Map<String, Function<Req, Reply>> routes = new HashMap<>();
    private final Map<String, BiFunction<Req, String, Reply>> prefixRoutes = new LinkedHashMap<>();

    private VolunteerServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        store = new Store("http://127.0.0.1:" + http.getAddress().getPort());
        accounts = new AccountApi(store);
        tasks = new TaskApi(store);
        HomeApi home = new HomeApi(store);
        ReportApi reports = new ReportApi(store);
        ScoreApi score = new ScoreApi(store);
        WelfareApi welfare = new WelfareApi(store);

        routes.put("/api/login", accounts::login);
        routes.put("/api/logout", accounts::logout);
        routes.put("/api/person/status", accounts::personStatus);
        routes.put("/api/person/info", accounts::personInfo);
        routes.put("/api/validate_code", accounts::sendSmsCode);
        routes.put("/api/register", accounts::register);
        routes.put("/api/person/checkPID", accounts::checkPid);
        routes.put("/api/person/checkMobile", accounts::checkMobile);
        routes.put("/api/person/checkpwd", accounts::checkPwd);
        routes.put("/api/person/password", accounts::setNewPwd);
        routes.put("/api/person/phone", accounts::modifyPhone);
        routes.put("/api/person/modifyInfo", accounts::modifyInfo);
        routes.put("/api/person/photo", accounts::postPhoto);
        routes.put("/api/person/modify_station", accounts::changeStation);
        routes.put("/api/v1/person/modifyBindInfo", accounts::bindInfo);
        routes.put("/api/avoid", accounts::cancelAccount);
        routes.put("/api/v1/enlist/available", accounts::enlistAvailable);
        routes.put("/api/apply", accounts::apply);

        routes.put("/api/update/infos_v2", home::updateInfos);
        routes.put("/api/getVersion2", home::version);
        routes.put("/api/v1/banner", home::banner);
        routes.put("/api/logToServer", home::logToServer);
        routes.put("/api/notification/unread", home::unread);
        routes.put("/api/notification/my", home::notifications);
        routes.put("/api/notification/Info", home::readNotification);
        routes.put("/api/checkin", home::checkIn);
        routes.put("/api/location", home::location);
        routes.put("/api/suggestion", home::suggestion);
        routes.put("/api/lesson/my", home::lessons);
        routes.put("/api/lessonView", home::lessonView);
        routes.put("/weekreport/show", home::weekReportPage);

        routes.put("/api/getAliToken", reports::aliToken);
        routes.put("/api/report", reports::report);
        routes.put("/api/report/my_v2", reports::myReports);
        routes.put("/api/report/training", reports::trainingReports);

        routes.put("/volTask/mySquadron.do", tasks::squadron);
        routes.put("/volTask/allTask.do", tasks::allTasks);
        routes.put("/volTask/myTask.do", tasks::myTasks);
        routes.put("/volTask/showDetail.do", tasks::detail);
        routes.put("/volTask/enroll.do", tasks::enroll);
        routes.put("/volTask/myTask/check.do", tasks::check);
        routes.put("/volTask/myTask/detail.do", tasks::myDetail);
        routes.put("/volTask/cancelTask.do", tasks::cancel);
        routes.put("/volTask/cancelTaskCount.do", tasks::cancelCount);
        routes.put("/volTask/taskReport.do", req -> tasks.taskReport(req, reports));
        routes.put("/api/qrCode", tasks::qrCode);

        routes.put("/score/total", score::total);
        routes.put("/score/monthScoreList", score::monthList);
        routes.put("/score/monthList", score::historyMonths);
        routes.put("/api/score/current", score::current);

        routes.put("/api/v1/coupon/list", welfare::coupons);
        routes.put("/api/coupon/history", welfare::couponHistory);
        routes.put("/api/v1/coupon/orders", welfare::orders);
        routes.put("/api/v1/ruubypay/bind", welfare::bind);

        prefixRoutes.put("/api/report/event/", reports::detail);
        prefixRoutes.put("/api/lesson/", home::lessonDetail);
        prefixRoutes.put("/api/score/", score::monthScore);
        prefixRoutes.put("/score/month/", score::scoreMonth);
        prefixRoutes.put("/banner/", (req, id) -> home.bannerPage(id));

        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "volunteer-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server on this port of 127.0.0.1 (0 = a free port), with fresh seeded state. */
    public static VolunteerServer start(int port) {
        try {
            return new VolunteerServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** http://127.0.0.1:port, the value for -Dvolunteer.server. */
    public String baseUrl() {
        return store.baseUrl;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The last SMS code sent to this mobile (what the user reads on the phone), or null. */
    public String lastSmsCode(String mobile) {
        synchronized (store) {
            Store.Sms sms = store.lastSms.get(mobile);
            return sms == null ? null : sms.code;
        }
    }

    /**
     * The text of the QR code shown on site for a schedule: the check-in code when checkIn, else
     * the check-out code ("volunteer-task:checkin:<scheduleId>:<secret>"), or null for no such
     * schedule.
     */
    public String qrCode(long scheduleId, boolean checkIn) {
        synchronized (store) {
            Store.Schedule sc = store.schedules.get(scheduleId);
            return sc == null ? null : tasks.qrText(sc, checkIn);
        }
    }

    /** The location fixes the app uploaded for this mobile's account, each {time ms, longitude, latitude}. */
    public List<double[]> locations(String mobile) {
        synchronized (store) {
            Store.Account a = store.accountByMobile(mobile);
            return a == null ? new ArrayList<>() : new ArrayList<>(a.locations);
        }
    }

    /**
     * Sets the status of this mobile's account as the back office does, e.g. US_014 (disabled)
     * with the message given for it (blockmsg, null for none).
     */
    public void setStatus(String mobile, String status, String blockmsg) {
        synchronized (store) {
            Store.Account a = store.accountByMobile(mobile);
            a.status = status;
            a.blockmsg = blockmsg;
        }
    }

    /** Publishes a new app build: getVersion then answers with this code, name and release notes. */
    public void publishVersion(int code, String name, String description) {
        synchronized (store) {
            store.seed.version.put("code", code);
            store.seed.version.put("name", name);
            store.seed.version.put("description", description);
        }
    }

    /**
     * Publishes a task as the operators do: a copy of a stored task (kind, squadron, rule, media and
     * schedule times) under new task and schedule ids, with this name and content, newest first in
     * the lists; returns its id, or -1 for no such task.
     */
    public long publishTask(long likeTaskId, String name, String content) {
        synchronized (store) {
            Store.Task like = store.tasks.get(likeTaskId);
            return like == null ? -1 : tasks.publish(like, name, content).taskId;
        }
    }

    /** Sets the calendar day the server takes as today (birthdays, holidays, months); null: the clock's. */
    public void today(LocalDate day) {
        synchronized (store) {
            store.day = day;
        }
    }

    /** Sends every volunteer a new notification (the message list and unread count); returns its uuid. */
    public String notification(String title, String content) {
        synchronized (store) {
            Store.Notification n = new Store.Notification();
            n.uuid = "n-" + store.newSecret().substring(0, 8);
            n.title = title;
            n.content = content;
            n.created_at = store.now();
            store.notifications.add(n);
            return n.uuid;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            synchronized (store) {
                reply = route(method, path, ex, body);
            }
        } catch (ApiError e) {
            reply = Reply.fail(e.code, e.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = Reply.fail(1001, "服务器忙");
            reply.status = 500;
        }
        byte[] bytes = reply.bytes();
        for (Map.Entry<String, String> h : reply.headers.entrySet()) {
            ex.getResponseHeaders().set(h.getKey(), h.getValue());
        }
        if (reply.contentType != null) {
            ex.getResponseHeaders().set("Content-Type", reply.contentType);
        }
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(bytes.length));
            ex.sendResponseHeaders(reply.status, -1);
        } else {
            ex.sendResponseHeaders(reply.status, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
        ex.close();
    }

    private Reply route(String method, String path, HttpExchange ex, byte[] body) {
        String bucketPrefix = "/" + store.bucket + "/";
        if (path.startsWith(bucketPrefix)) {
            return store.objects.handle(store, method, path.substring(bucketPrefix.length()), ex.getRequestHeaders(), body);
        }
        Function<Req, Reply> f = routes.get(path);
        if (f != null) {
            return f.apply(new Req(ex.getRequestURI().getRawQuery(), ex.getRequestHeaders(), body));
        }
        for (Map.Entry<String, BiFunction<Req, String, Reply>> e : prefixRoutes.entrySet()) {
            if (path.startsWith(e.getKey())) {
                Req req = new Req(ex.getRequestURI().getRawQuery(), ex.getRequestHeaders(), body);
                return e.getValue().apply(req, path.substring(e.getKey().length()));
            }
        }
        Reply r = Reply.fail(404, "没有这个接口: " + path);
        r.status = 404;
        return r;
    }

    /** Runs the stand-in on args[0] (default 8080) until the process is stopped. */
    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        VolunteerServer server = start(port);
        System.out.println(server.baseUrl());
        System.out.println("[volunteer-server] stand-in backend running; point the app at it with -Dvolunteer.server="
                + server.baseUrl());
    }
}
