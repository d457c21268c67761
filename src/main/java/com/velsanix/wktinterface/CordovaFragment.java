package com.velsanix.wktinterface;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.velsanix.map.interfaces.CommandReceiver;
import com.velsanix.navigation.plugins.api.JSBridge;
import com.velsanix.navigation.plugins.location.IndoorLocation;
import com.velsanix.navigation.plugins.system.PowerManagement;
import com.velsanix.navigation.plugins.system.SpeakNative;
import com.velsanix.navigation.plugins.system.SystemVolume;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.LinkedHashMap;

/**
 * Hosts one page in an android.webkit.WebView inside the container given to initFragment and
 * routes the page's calls to the native plugins by service name (JSBridge, PowerManagement,
 * SpeakNative, SystemVolume, IndoorLocation).
 *
 * The page calls wktNative.exec(service, action, callbackId, argsJson); the plugin's answers come
 * back through cordova.callbackFromNative (see CallbackContext). A page that has not finished
 * loading after 20 s gets "onWebviewTimeOut" posted to every plugin.
 */
public class CordovaFragment {

    /** Called when the page reports that it has finished its start-up. */
    public interface OnPageInitListener {
        void onPageInitFinished();
    }

    static final long LOAD_TIMEOUT_MS = 20000;

    public String mTag = "";
    /** Set by the JSBridge plugin when it is initialised. */
    public JSBridge mJSBridge = null;
    /** Set by the IndoorLocation plugin when it is initialised. */
    public IndoorLocation mIndoorLocation = null;
    public CommandReceiver commandInvokeDelegate = null;

    private Bundle arguments;
    private FragmentActivity activity;
    private WebView webView;
    private CordovaWebView cordovaWebView;
    private final LinkedHashMap<String, CordovaPlugin> plugins = new LinkedHashMap<>();
    private OnPageInitListener pageInitListener = null;
    private Integer backgroundColor = null;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Runnable loadTimeout = null;

    public static CordovaFragment newInstance(Bundle args) {
        CordovaFragment fragment = new CordovaFragment();
        fragment.arguments = args;
        return fragment;
    }

    public Bundle getArguments() {
        return arguments;
    }

    /**
     * Creates the web view in the container and the plugins. receiver gets the commands the page
     * posts through JSBridge.
     */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public void initFragment(FragmentActivity activity, Bundle args, FrameLayout container, CommandReceiver receiver) {
        this.activity = activity;
        this.arguments = args;
        this.commandInvokeDelegate = receiver;

        webView = new WebView(container.getContext());
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        if (backgroundColor != null) {
            webView.setBackgroundColor(backgroundColor);
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                cancelLoadTimeout();
            }
        });
        webView.addJavascriptInterface(new NativeBridge(), "wktNative");
        container.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        cordovaWebView = new CordovaWebView(webView);

        plugins.put("JSBridge", new JSBridge());
        plugins.put("PowerManagement", new PowerManagement());
        plugins.put("SpeakNative", new SpeakNative());
        plugins.put("SystemVolume", new SystemVolume());
        plugins.put("IndoorLocation", new IndoorLocation());
        CordovaInterface host = new CordovaInterface() {
            @Override
            public FragmentActivity getActivity() {
                return CordovaFragment.this.activity;
            }

            @Override
            public CommandReceiver getCommonInvokeInterface() {
                return commandInvokeDelegate;
            }

            @Override
            public CordovaFragment getFragment() {
                return CordovaFragment.this;
            }
        };
        for (CordovaPlugin plugin : plugins.values()) {
            plugin.initialize(host, cordovaWebView);
        }
    }

    public void setPageInitListener(OnPageInitListener listener) {
        this.pageInitListener = listener;
    }

    /** Loads the page; a page that stays unfinished for 20 s is reported to the plugins. */
    public void loadUrl(final String url) {
        if (webView == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (webView == null) {
                    return;
                }
                cancelLoadTimeout();
                loadTimeout = new Runnable() {
                    @Override
                    public void run() {
                        postMessage("onWebviewTimeOut", url);
                    }
                };
                mainHandler.postDelayed(loadTimeout, LOAD_TIMEOUT_MS);
                webView.loadUrl(url);
            }
        });
    }

    /** Removes and destroys the web view; the plugins go with it. */
    public void unloadView() {
        cancelLoadTimeout();
        if (webView != null) {
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            webView.destroy();
            webView = null;
        }
        plugins.clear();
        mJSBridge = null;
        mIndoorLocation = null;
    }

    /** Empties the page but keeps the web view and the plugins for the next load. */
    public void unloadViewNoDestory() {
        cancelLoadTimeout();
        if (webView != null) {
            webView.loadUrl("about:blank");
        }
    }

    /** A colour in Color.parseColor form, e.g. "#c6efad". */
    public void setBackgroundColorString(String color) {
        backgroundColor = Color.parseColor(color);
        if (webView != null) {
            webView.setBackgroundColor(backgroundColor);
        }
    }

    public void onPageInitFinished() {
        if (pageInitListener != null) {
            pageInitListener.onPageInitFinished();
        }
    }

    /** The page's screen pauses: every plugin hears it (PowerManagement lets its lock go). */
    public void onPause(boolean multitasking) {
        for (CordovaPlugin plugin : plugins.values()) {
            plugin.onPause(multitasking);
        }
    }

    public void onResume(boolean multitasking) {
        for (CordovaPlugin plugin : plugins.values()) {
            plugin.onResume(multitasking);
        }
    }

    void postMessage(String id, Object data) {
        for (CordovaPlugin plugin : plugins.values()) {
            plugin.onMessage(id, data);
        }
    }

    private void cancelLoadTimeout() {
        if (loadTimeout != null) {
            mainHandler.removeCallbacks(loadTimeout);
            loadTimeout = null;
        }
    }

    /** Runs a JS call on the main thread with the named plugin. */
    void exec(String service, String action, String callbackId, String argsJson) {
        CallbackContext callbackContext = new CallbackContext(callbackId, cordovaWebView);
        CordovaPlugin plugin = plugins.get(service);
        if (plugin == null) {
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, "No plugin " + service));
            return;
        }
        try {
            if (!plugin.execute(action, new JSONArray(argsJson == null ? "[]" : argsJson), callbackContext)) {
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, "Invalid action " + action));
            }
        } catch (JSONException e) {
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.JSON_EXCEPTION, e.getMessage()));
        }
    }

    /** The object the page reaches as window.wktNative. */
    class NativeBridge {
        @JavascriptInterface
        public void exec(final String service, final String action, final String callbackId, final String argsJson) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    CordovaFragment.this.exec(service, action, callbackId, argsJson);
                }
            });
        }
    }
}
