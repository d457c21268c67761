/*
 * Speaks page titles by fetching synthesized MP3 audio from a text-to-speech service, caching it
 * on disk and playing it through a SoundPool. onContextReady must run first: it stores the context
 * the metadata readers need and builds the SoundPool that playback uses. A title change hashes the
 * title into a cache file name, then plays the cached file or downloads it; after a download,
 * DownloadHandler calls prepareSound on the main looper. prepareSound loads the file, and
 * LoadCompleteListener plays it and keeps the stream id that onPageHidden stops.
 */
package com.evvavio.model;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.velsanix.foundation.utils.AppConfig;
import com.velsanix.foundation.utils.CodecUtils;
import com.velsanix.foundation.utils.DownloadUtils;
import com.velsanix.foundation.utils.MapConfigManager;
import com.velsanix.map.interfaces.MapViewListener;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class VoicePlayer implements MapViewListener {
    SoundPool soundPool;
    private Context context;
    String voiceKey = "";
    String naviKey = "";
    String version = "";
    String packageName = "";
    String appName = "";

    private static VoicePlayer instance = null;

    /**
     * Reads the VOICE_SDK_KEY manifest metadata. It returns the text "null" when the key is
     * absent, and "" when the lookup throws, for example when the application has no metadata.
     */
    public static String fetchVoiceKey(Context context) {
        String voiceKey = "";
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Object metaObj = appInfo.metaData.get("VOICE_SDK_KEY");
            voiceKey = metaObj == null ? "null" : metaObj.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (voiceKey == null) {
            voiceKey = "";
        }
        return voiceKey;
    }

    public static VoicePlayer getInstance() {
        if (instance == null) {
            instance = new VoicePlayer();
        }
        return instance;
    }

    @Override
    public void onContextReady(Context context) {
        this.context = context;
        // Must follow the context assignment, because the read methods called here use the
        // context.
        fillDefaults();
        Log.e("playAudioFile", "start:" + System.currentTimeMillis());
        SoundPool sp = null;
        // From API 21 the builder allows one stream at a time; older versions use the legacy
        // constructor with 60 streams and source quality 8.
        if (Build.VERSION.SDK_INT >= 21) {
            AudioAttributes attrs = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .build();

            sp = new SoundPool.Builder()
                    .setMaxStreams(1)
                    .setAudioAttributes(attrs)
                    .build();
        } else {
            sp = new SoundPool(60, AudioManager.STREAM_MUSIC, 8);
        }

        soundPool = sp;
    }

    /**
     * Sound id of the most recent load; LoadCompleteListener plays this id and onPageHidden
     * unloads it.
     */
    int loadedSoundId = 0;

    @Override
    public void onPageTitleChanged(String title) {
        if (!MapConfigManager.getInstance().isTtsEnabled()) {
            return;
        }
        // Null or empty titles are skipped. The cache file name comes from the title via
        // CodecUtils.hashString.
        if (title == null || title.length() < 1) {
            return;
        }
        Log.e("speak", title + (loadedSoundId + 1));
        // Equal titles hash to the same key, so a repeated title reuses its cached file.
        String key = CodecUtils.hashString(title);
        downloadAndPlay(title, key);
    }

    public void downloadAndPlay(String text, String key) {
        // Cache files sit under the navi directory in a folder named for the TTS version, so
        // changing the version starts a separate cache.
        String cachePath = AppConfig.getInstance().getIndoorNaviDir() + "navi_data" + AppConfig.SEPARATOR
                + MapConfigManager.getInstance().getDxttsVersion() + AppConfig.SEPARATOR;

        String fileName = key + ".mp3";
        String path = cachePath + fileName;
        String text1 = text;
        // If encoding fails, the raw text is sent unchanged.
        try {
            text1 = URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The request URL carries the service's app id, key, secret and version from
        // MapConfigManager, followed by the encoded text.
        String dxttsUrl = MapConfigManager.getInstance().getDxttsServerUrl() +
                "appid=" + MapConfigManager.getInstance().getDxttsAppId() +
                "&appkey=" + MapConfigManager.getInstance().getDxttsAppKey() +
                "&apiSecret=" + MapConfigManager.getInstance().getDxttsApiSecret() +
                "&src=msc&v=" + MapConfigManager.getInstance().getDxttsVersion() +
                "&text=" + text1;
        File fl = new File(path);

        // A cached file shorter than 500 bytes is treated as incomplete and downloaded again
        if (fl.exists()) {
            long len = fl.length();
            if (len >= 500) {
                prepareSound(path);
                return;
            } else {
                Log.e("speak", "downloadVoice:length=" + len + ";" + text + ";" + key);
                // The short file is moved aside before the new download starts.
                fl.renameTo(new File(cachePath + "temp"));
            }
        }
        // Bound to the main looper, so playback after a download runs on the main thread; on
        // success the handler prepares path, which is cachePath plus the fileName given to the
        // download.
        Handler handler = new DownloadHandler(this, Looper.getMainLooper(), path, fl, cachePath);
        DownloadUtils.startMapDownloadThread(handler, dxttsUrl, cachePath, fileName);
        Log.e("speak", "downloadVoice:res=;" + text + ";" + key);
    }

    public int loadSound(String file) {
        // Loading is asynchronous; the id returned here is the one LoadCompleteListener later
        // plays.
        int loadedSound = soundPool.load(file, 1);
        return loadedSound;
    }

    @Override
    public void onPageShown() {

    }

    @Override
    public void onPageHidden() {
        // Stops the current stream and unloads the last loaded sound, so the next title starts
        // with a fresh load.
        soundPool.setPriority(playingStreamId, 0);
        Log.e("stopSpeaking", "lastId = " + playingStreamId);
        soundPool.stop(playingStreamId);
        soundPool.unload(loadedSoundId);
    }

    @Override
    public void onPageDestroyed() {
        soundPool.release();
    }

    /**
     * Stream id of the current playback, set by LoadCompleteListener when a load completes with
     * status 0.
     */
    int playingStreamId = 0;

    public void prepareSound(String path) {
        // The listener is attached after the load call and plays the stored loadedSoundId,
        // whichever sound finished.
        loadedSoundId = loadSound(path);
        soundPool.setOnLoadCompleteListener(new LoadCompleteListener(this));
    }

    public void fillDefaults() {
        // Each field is read only while it is empty, so values already set survive later
        // onContextReady calls; the log masks both keys with asterisks.
        if (voiceKey == null || voiceKey.length() < 1) {
            voiceKey = readVoiceKey();
        }
        if (naviKey == null || naviKey.length() < 1) {
            naviKey = readNaviSdkKey();
        }
        if (version == null || version.length() < 1) {
            version = readVersionName();
        }
        if (packageName == null || packageName.length() < 1) {
            packageName = readPackageName();
        }
        if (appName == null || appName.length() < 1) {
            appName = readAppName();
        }
        Log.e("speak", "indoor_nvi=" + (naviKey.length() > 0 ? "***" : "") + ",ver=" + version + ",pkg=" + packageName
                + ",appname=" + appName + ",voice=" + (voiceKey.length() > 0 ? "***" : ""));
    }

    /**
     * Same lookup as fetchVoiceKey, but through the stored context and without the null check on
     * the result.
     */
    public String readVoiceKey() {
        String voiceKey = "";
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Object metaObj = appInfo.metaData.get("VOICE_SDK_KEY");
            voiceKey = metaObj == null ? "null" : metaObj.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return voiceKey;
    }

    /**
     * Reads INDOOR_NAVI_SDK_KEY, returning "null" when it is absent and "" when the lookup throws.
     */
    public String readNaviSdkKey() {
        String voiceKey = "";
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Object metaObj = appInfo.metaData.get("INDOOR_NAVI_SDK_KEY");
            voiceKey = metaObj == null ? "null" : metaObj.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return voiceKey;
    }

    public String readVersionName() {
        String versionName = "";
        try {
            versionName = context.getPackageManager()
                    .getPackageInfo(context.getApplicationContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public String readPackageName() {
        String packageName = "";
        try {
            packageName = context.getPackageManager()
                    .getPackageInfo(context.getApplicationContext().getPackageName(), 0).packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageName;
    }

    /**
     * Returns the application's display label as text, or "" if the package cannot be found.
     */
    public String readAppName() {
        String appName = "";
        try {
            appName = context.getPackageManager()
                    .getPackageInfo(context.getApplicationContext().getPackageName(), 0)
                    .applicationInfo.loadLabel(context.getPackageManager()).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appName;
    }

}
