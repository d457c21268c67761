/*
 * Holds the process-wide map settings in a lazily created singleton and turns them into either a
 * query URL for the map page or a Bundle of string arguments. Setters only store values, except
 * for the log level and sensor mode, which live in MapConfigManager. buildUrl and buildBundle read
 * the state at call time, so settings must be in place before a page is built. The static
 * useCryptAssets flag picks which asset scheme page paths use.
 */
package com.velsanix.map.interfaces;

import android.os.Build;
import android.os.Bundle;
import android.util.Patterns;

import com.velsanix.foundation.utils.HttpUtils;
import com.velsanix.foundation.utils.MapConfigManager;
import com.velsanix.foundation.utils.SignConfig;
import com.velsanix.foundation.utils.SignUtils;

public class MapConfig {
    public static String hostAddress = "";
    public static String hostName = "";
    public static MapConfig instance = null;
    public static String userAgent = "";
    private String appId;
    private String bdid;
    private String channel;
    private boolean canGoOut;
    private String token;
    private boolean depend;
    private String userId;
    private boolean auto;
    private boolean wbrs;
    private boolean simulate;
    private String uplocType;
    private int mapType;
    private String mainCss;
    private boolean noMapBottomBar;
    private int clientVersion;

    /**
     * The first MapConfig construction rewrites these two URLs to the plain asset path when
     * useCryptAssets is false; otherwise this crypt-asset form is kept.
     */
    public static String MAP_PAGE_URL = "file:///android_crypt_asset/EvvaVio.bundle/map/map.html";
    public static String INDEX_PAGE_URL = "file:///android_crypt_asset/EvvaVio.bundle/map/index.html";//地图h5资源解密在内存后访问

    /**
     * Read in the constructor and in buildUrl, so it must be set before the first getInstance call
     * to affect the static page URLs.
     */
    public static boolean useCryptAssets = true;//是否使用内存解析文书
    public static boolean showShareButton = true;//内置APP是否使用共享定位


    MapConfig() {
        this.auto = false;
        this.simulate = false;
        this.wbrs = true;
        this.noMapBottomBar = false;
        this.depend = true;
        this.canGoOut = false;

        this.bdid = "";
        this.token = "YOUR_MAP_TOKEN";
        this.mainCss = "main_blue";
        this.mapType = 1;
        this.clientVersion = 1020;
        this.uplocType = "0";

        if (useCryptAssets) {
            return;
        }
        MAP_PAGE_URL = "file:///android_asset/EvvaVio.bundle/map/map.html";
        INDEX_PAGE_URL = "file:///android_asset/EvvaVio.bundle/map/index.html";
    }

    /**
     * Creates the instance on the first call; that first construction also fixes the static page
     * URLs.
     */
    public static MapConfig getInstance() {
        if (instance == null) {
            instance = new MapConfig();
        }
        return instance;
    }

    /**
     * Any path that Patterns.WEB_URL does not match gets the bundle prefix for the chosen asset
     * scheme. The separator follows the same rule as MapCommand.buildUrl, and then the fixed
     * settings are appended from bdid onward. The command's own params follow with '&', because
     * the URL now holds both '?' and '='. The command name is read for the method param, so
     * mapCommand is required.
     */
    public String buildUrl(String str, MapCommand mapCommand) {
        String str2 = str;
        if (!Patterns.WEB_URL.matcher(str).matches()) {
            if (useCryptAssets) {
                str2 = "file:///android_crypt_asset/EvvaVio.bundle/" + str;
            } else {
                str2 = "file:///android_asset/EvvaVio.bundle/" + str;
            }
        }
        String str3 = str2.indexOf("?") < 0 || str2.indexOf("=") < 0 ? str2.indexOf("?") < 0 ? str2 + "?" : str2 : str2 + "&";

        str3 = str3 + "bdid=" + bdid.toString();
        str3 = str3 + "&platform=android";
        str3 = str3 + "&method=" + mapCommand.command;
        str3 = str3 + "&depend=" + (depend ? "true" : "false");
        str3 = str3 + "&token=" + this.token;
        str3 = str3 + "&logLevel=" + String.valueOf(MapConfigManager.getInstance().getLogLevel());
        str3 = str3 + "&deviceId=" + Build.SERIAL;
        str3 = str3 + "&simulate=" + (simulate ? "true" : "false");
        str3 = str3 + "&wbrs=" + (wbrs ? "true" : "false");
        str3 = str3 + "&auto=" + (auto ? "true" : "false");
        str3 = str3 + "&showToOutDoorBtn=" + (canGoOut ? "true" : "false");
        str3 = str3 + "&dm=" + HttpUtils.encodeUrl(Build.DEVICE);
        if (mapCommand != null) {
            str3 = mapCommand.buildUrl(str3);
        }
        // Remote pages get a signed URL
        if (Patterns.WEB_URL.matcher(str).matches()) {
            // The check uses the original str, so a relative path is never signed; the signer gets
            // the current time in milliseconds together with the SignConfig app key and secret.
            long currentTimeMillis = System.currentTimeMillis();
            str3 = SignUtils.signUrl(str3, "get", "", SignConfig.getInstance().appKey, SignConfig.getInstance().appSecret, currentTimeMillis);
        }
        return str3;
    }

    public void setMapType(int i) {
        this.mapType = i;
    }

    public void setAutoMode(Boolean bool) {
        this.auto = bool.booleanValue();
    }

    /**
     * Only "main_red", in any letter case, is accepted; other values are ignored and the previous
     * style, main_blue by default, stays.
     */
    public void setMainCss(String str) {
        if ("main_red".equalsIgnoreCase(str)) {
            this.mainCss = str;
        }
    }

    public void setDependEnabled(boolean z) {
        this.depend = z;
    }

    public String getMainCss() {
        return this.mainCss;
    }

    public void setClientVersion(int i) {
        this.clientVersion = i;
    }

    public void setSimulateMode(Boolean bool) {
        this.simulate = bool.booleanValue();
    }

    public void setBdid(String str) {
        this.bdid = str;
    }

    public void setCanGoOut(boolean z) {
        this.canGoOut = z;
    }


    public String getBdid() {
        return this.bdid;
    }

    public void setLogLevel(int i) {
        MapConfigManager.getInstance().setLogLevel(i);
    }

    public void setWbrsEnabled(Boolean bool) {
        this.wbrs = bool.booleanValue();
    }


    public void setAppId(String str) {
        this.appId = str;
    }

    public String getAppId() {
        return this.appId;
    }


    /**
     * Stores into MapConfigManager's sensor mode, which getSdkMode reads back.
     */
    public void setDebugLevel(int i) {
        MapConfigManager.getInstance().setSensorMode(i);
    }

    public void setUserId(String str) {
        this.userId = str;
    }

    public String getUserId() {
        return this.userId;
    }

    public void setChannel(String str) {
        this.channel = str;
    }

    public String getChannel() {
        return this.channel;
    }

    public void setToken(String str) {
        this.token = str;
    }

    public Boolean getAutoMode() {
        return Boolean.valueOf(this.auto);
    }

    public void setUplocType(String str) {
        this.uplocType = str;
    }

    /**
     * Every value is a string: booleans become "true" or "false", except showShare, which becomes
     * "1" or "0". showBuildingChange is only added for the main_red style.
     */
    public Bundle buildBundle(String str) {
        Bundle bundle = new Bundle();
        bundle.putString("page", str);
        bundle.putString("maincss", this.mainCss);
        bundle.putString("bdid", this.bdid);
        bundle.putString("simulate", this.simulate ? "true" : "false");
        bundle.putString("wbrs", this.wbrs ? "true" : "false");
        bundle.putString("token", this.token);
        bundle.putString("auto", this.auto ? "true" : "false");
        bundle.putString("logLevel", String.valueOf(MapConfigManager.getInstance().getLogLevel()));
        bundle.putString("depend", this.depend ? "true" : "false");
        bundle.putString("noMapBottomBar", this.noMapBottomBar ? "true" : "false");
        bundle.putString("showShare", showShareButton ? "1" : "0");
        if ("main_red".equalsIgnoreCase(this.mainCss)) {
            bundle.putString("showBuildingChange", "true");
        }
        bundle.putString("userId", this.userId);
        bundle.putString("uplocType", uplocType);
        bundle.putString("canGoOut", canGoOut + "");
        return bundle;
    }

    public Boolean getSimulateMode() {
        return Boolean.valueOf(this.simulate);
    }

    public Boolean getWbrsEnabled() {
        return Boolean.valueOf(this.wbrs);
    }

    public String getToken() {
        return this.token;
    }

    public boolean getDependEnabled() {
        return this.depend;
    }

    public int getMapType() {
        return this.mapType;
    }

    public int getClientVersion() {
        return this.clientVersion;
    }

    public int getLogLevel() {
        return MapConfigManager.getInstance().getLogLevel();
    }

    public int getSdkMode() {
        return MapConfigManager.getInstance().getSensorMode();
    }

    public boolean getCanGoOut() {
        return canGoOut;
    }

    public String getUplocType() {
        return uplocType;
    }
}
