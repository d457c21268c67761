// Stand-in for com.danikula:videocache (AndroidVideoCache), which is not served here. The library
// runs a local HTTP proxy that plays a video while caching it. This stand-in keeps the calls the
// app makes (new HttpProxyCacheServer(Context), getProxyUrl(String), shutdown()) without the proxy:
// getProxyUrl returns the path of the cached copy once the whole file is in the cache, and
// otherwise returns the original URL (so the player streams it) while the file is fetched into the
// cache in the background. The cache is <external cache dir, else cache dir>/video-cache, one file
// per URL (MD5 of the URL plus the URL's extension); a download in progress is written to
// "<file>.download" and renamed when complete. shutdown() stops the downloads in progress (their
// partial files are removed) and later calls start none.
package com.danikula.videocache;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpProxyCacheServer {

    private static final String TAG = "HttpProxyCacheServer";

    private final File cacheDir;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Set<String> loading = Collections.synchronizedSet(new HashSet<>());
    private volatile boolean shutdown;

    public HttpProxyCacheServer(Context context) {
        File base = context.getExternalCacheDir();
        if (base == null) {
            base = context.getCacheDir();
        }
        cacheDir = new File(base, "video-cache");
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }

    /**
     * The cached copy's path when the file is fully cached, else url itself (a caching download
     * is started for http/https URLs). Other strings (local paths) are returned unchanged.
     */
    public String getProxyUrl(String url) {
        if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
            return url;
        }
        File cached = cacheFile(url);
        if (cached.exists()) {
            return cached.getAbsolutePath();
        }
        if (!shutdown && loading.add(url)) {
            executor.execute(() -> download(url, cached));
        }
        return url;
    }

    public void shutdown() {
        shutdown = true;
        executor.shutdownNow();
    }

    private File cacheFile(String url) {
        String path = url;
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        String extension = dot >= 0 && name.length() - dot <= 5 ? name.substring(dot) : "";
        return new File(cacheDir, md5(url) + extension);
    }

    private void download(String url, File target) {
        File partial = new File(target.getPath() + ".download");
        HttpURLConnection connection = null;
        boolean complete = false;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10 * 1000);
            connection.setReadTimeout(30 * 1000);
            connection.setInstanceFollowRedirects(true);
            int code = connection.getResponseCode();
            if (code / 100 != 2) {
                Log.w(TAG, "cache " + url + ": HTTP " + code);
                return;
            }
            long expected = connection.getContentLengthLong();
            long written = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(partial)) {
                byte[] buffer = new byte[8192];
                int n;
                while (!shutdown && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    written += n;
                }
            }
            complete = !shutdown && (expected < 0 || written == expected) && partial.renameTo(target);
        } catch (Exception e) {
            Log.w(TAG, "cache " + url, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            if (!complete) {
                partial.delete();
            }
            loading.remove(url);
        }
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
