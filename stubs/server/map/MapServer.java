// Stand-in for the map and location servers of the map framework (MapConfigManager's configVerUrl,
// configUrl, fingerServerUrl, trackLoginUrl, trackServer) and the map services of the map screens
// (searchUrl, transferSearchUrl, routeService, serverUrl, poiDetailUrl, buildingListUrl,
// detailRouteUrl), which cannot be reached from here; a small working replacement written from
// what the app sends. This file: the HTTP server, its routes, the settings that point the app at
// it and the accessors tests use.
package server.map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

/**
 * Stand-in for the map framework's servers: map and location data archives with their version
 * info, the fingerprint server, the track-login and the UDP track receiver; and for the map
 * screens' services: POI and department search, routes, next trains, the building list and the
 * web pages of POI details, metro lines, timetables and route details. Data come from the set
 * under data/ beside this class; every reply is computed from the request and that set. Requests
 * the app signs (foundation.utils.SignUtils) are refused (403) unless the signature checks out for
 * a known app. Plain JDK HTTP server and Gson, so it runs in a plain JVM and inside tests. The app
 * is pointed at it with MapConfigManager.load(settings()). New services go into the routes table.
 */
public final class MapServer {

    private final HttpServer http;
    private final ExecutorService pool;
    private final MapData data;
    private final TrackApi tracks;
    /** Path -> handler; signed paths are checked before their handler runs. */
    private final Map<String, Function<Req, Reply>> routes = new HashMap<>();
    private final Map<String, Boolean> signed = new HashMap<>();

    private MapServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        data = MapData.load();
        tracks = new TrackApi(data, port);
        FingerApi fingers = new FingerApi(data);

        route("/map/version", true, data::version);
        route("/map/data", true, data::archive);
        route("/finger/version", true, fingers::version);
        route("/finger/finger", true, fingers::finger);
        route("/track/login", false, tracks::login);

        CityData city = CityData.load(data);
        PoiApi pois = new PoiApi(city);
        PageApi pages = new PageApi(data, city);
        route("/search/poi", true, pois::search);
        // The same search for the AMap place-search stand-in (com.amap...PoiSearch), which has no
        // app secret to sign with; it asks for the city's places (dataType 10).
        route("/amap/place", false, pois::search);
        route("/search/transfer", false, pois::transfer);
        route("/route", true, new RouteApi(city)::route);
        route("/trainSchedule/getNextTrainInfo", false, new TrainApi(city)::nextTrain);
        route("/buildings", false, pages::buildings);
        route("/page/poiDetail", false, pages::poiDetail);
        route("/page/getBusLinePage", false, pages::busLine);
        route("/page/metroTimeline", false, pages::timeline);
        route("/page/routeDetail", false, pages::routeDetail);

        // Share-position groups (sharePositionGroupUrl) and spoken prompts (dxttsServerUrl).
        ShareApi share = new ShareApi(data);
        route("/share/createGroup", false, share::createGroup);
        route("/share/joinGroup", false, share::joinGroup);
        route("/share/updatePosition", false, share::updatePosition);
        route("/share/quitFromGroup", false, share::quitFromGroup);
        route("/tts", true, new TtsApi()::speak);

        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "map-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    private void route(String path, boolean signedRequest, Function<Req, Reply> handler) {
        routes.put(path, handler);
        signed.put(path, signedRequest);
    }

    /** Starts a server on this port of 127.0.0.1 (0 = a free port); the UDP receiver takes the same number. */
    public static MapServer start(int port) {
        try {
            return new MapServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        tracks.stop();
    }

    /** The first app of the data set: its key signs the requests and names the data folder. */
    public String appKey() {
        return data.appSecrets.keySet().iterator().next();
    }

    public String appSecret() {
        return data.appSecrets.get(appKey());
    }

    /** The MapConfigManager.load settings that point the app at this server. */
    public Properties settings() {
        Properties p = new Properties();
        p.setProperty("configVerUrl", baseUrl() + "/map/version?");
        p.setProperty("configUrl", baseUrl() + "/map/data?");
        p.setProperty("fingerServerUrl", baseUrl() + "/finger/");
        p.setProperty("trackLoginUrl", baseUrl() + "/track/login?");
        p.setProperty("trackServer", "127.0.0.1");
        p.setProperty("trackServerPort", String.valueOf(tracks.port()));
        p.setProperty("serverUrl", baseUrl() + "/");
        p.setProperty("routeService", baseUrl() + "/route?");
        p.setProperty("searchUrl", baseUrl() + "/search/poi");
        p.setProperty("transferSearchUrl", baseUrl() + "/search/transfer?");
        p.setProperty("buildingListUrl", baseUrl() + "/buildings");
        p.setProperty("detailRouteUrl", baseUrl() + "/page/routeDetail?");
        p.setProperty("poiDetailUrl", baseUrl() + "/page/");
        p.setProperty("sharePositionGroupUrl", baseUrl() + "/share/");
        p.setProperty("dxttsServerUrl", baseUrl() + "/tts?");
        p.setProperty("appKey", appKey());
        p.setProperty("appSecret", appSecret());
        return p;
    }

    /** The track uploads received so far, oldest first. */
    public List<TrackPacket> tracks() {
        return tracks.packets();
    }

    /**
     * The next count downloads of a building's archive ("map" or "location") break off halfway,
     * as a failing connection would.
     */
    public void breakDownloads(String bdid, String dataType, int count) {
        synchronized (data) {
            data.breakDownloads(bdid, dataType, count);
        }
    }

    /** How often a building's archive ("map" or "location") has been downloaded. */
    public int downloads(String bdid, String dataType) {
        synchronized (data) {
            return data.downloads(bdid, dataType);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Req req = new Req(ex, ex.getRequestBody().readAllBytes());
            Function<Req, Reply> f = routes.get(req.path);
            if (f == null) {
                reply = Reply.fail(404, "no such service: " + req.path);
            } else if (signed.get(req.path) && !req.signedBy(data.appSecrets)) {
                reply = Reply.fail(403, "bad signature");
            } else {
                synchronized (data) {
                    reply = f.apply(req);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = Reply.fail(500, "server error");
        }
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        // The map's pages are file:// pages; their requests need this to read the replies.
        ex.getResponseHeaders().set("Access-Control-Allow-Origin", "*");
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
        ex.close();
    }

    /** Runs the stand-in on args[0] (default 8091) until the process is stopped; prints the settings. */
    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8091;
        MapServer server = start(port);
        System.out.println(server.baseUrl());
        System.out.println("[map-server] stand-in map server running; MapConfigManager.load these settings:");
        server.settings().forEach((k, v) -> System.out.println(k + "=" + v));
    }
}
