/*
 * Cordova plugin that connects the map web page with native code in both directions. JavaScript
 * calls arrive in execute, which routes each action to encode and decode helpers, command-queue
 * and building-list lookups, request signing, or to postMessage and invokeCallback. Those two
 * decode a URL-encoded JSON command and hand it to the CommandReceiver obtained in initialize. In
 * the other direction, onMessageTransmitted pushes native results to the callback stored by
 * addMessageListener, which is kept open so it can fire repeatedly. initialize must run first,
 * since it sets the context, receiver and fragment that the other methods read.
 */
package com.velsanix.navigation.plugins.api;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.velsanix.foundation.utils.CodecUtils;
import com.velsanix.foundation.utils.HttpUtils;
import com.velsanix.foundation.utils.MapConfigManager;
import com.velsanix.foundation.utils.SignUtils;
import com.velsanix.map.interfaces.CommandReceiver;
import com.velsanix.map.interfaces.MapCommand;
import com.velsanix.wktinterface.CallbackContext;
import com.velsanix.wktinterface.CordovaFragment;
import com.velsanix.wktinterface.CordovaInterface;
import com.velsanix.wktinterface.CordovaPlugin;
import com.velsanix.wktinterface.CordovaWebView;
import com.velsanix.wktinterface.PluginResult;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 1、响应javascript命令，返回结果
 * 2、向javascript推送消息
 */
public class JSBridge extends CordovaPlugin {

    /**
     * Cordova上下文
     */
    Context mContext;
    /**
     * 向这个接口的实现注册命令，用于响应javascript请求的功能
     */
    public CommandReceiver mRecieveCommandDelegate;
    /**
     * 调用此插件的Fragment
     */
    public CordovaFragment mFragment = null;
    //监控onMessageTransmitted回调的Js端接口
    private CallbackContext watchMessageCallback = null;
    private final Object watchMessageCallbackLock = new Object();
    public static final String TAG = "BuildingList";

    /**
     * javascript调用java原生api，根据action调用不同的作逻辑，除了callbackContext参数，其他均由javascript端传递进来
     * @param action          执行类型{String}
     * @param args            json参数 {Array}
     * @param callbackContext 回到JS上下文回调接口
     * @return 当返回false时，表明不受支持 {boolean}
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // No result is sent now; the stored callback later carries every message sent through
        // onMessageTransmitted.
        if (action.equals("addMessageListener")) {
            watchMessageCallback = callbackContext;
        } else if (action.equals("getCommandQueue")) {//获取javascript端待执行的命令
            getCommandQueue(args, callbackContext);
        } else if (action.equals("getEnvironmentParam") || action.equals("isChangingBuilding")) {
            // empty
        } else if (action.equals("encode")) {//加解密相关操作
            String key = args.length() > 1 ? args.getString(1) : "";
            String result = CodecUtils.encode(args.getString(0), key);
            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, result);
            callbackContext.sendPluginResult(pluginResult);

        } else if (action.equals("decode")) {//加解密相关操作
            String key = args.length() > 1 ? args.getString(1) : "";
            String result = CodecUtils.decode(args.getString(0), key);
            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, result);
            callbackContext.sendPluginResult(pluginResult);

        } else if (action.equals("postMessage")) {//javascript模块间通信的机制
            this.postMessage(args, callbackContext);
            return true;
        } else if (action.equals("invokeCallback")) {//触发callback回调
            // When the callback name in argument 0 equals searchPageCallback, ignoring case, the
            // soft keyboard is also hidden.
            this.invokeCallback(args, callbackContext);
            //隐藏键盘
            if ("searchPageCallback".equalsIgnoreCase(args.get(0).toString())) {
                hiddenSoftKeyboard();
            }
            return true;
        } else if (action.equals("signatureRequest")) {//响应js端的加签请求
            this.signatureRequest(args, callbackContext);
            return true;
        } else if (action.equals("getBuildingListDataByNative")) {//获取建筑列表数据
            this.getBuildingListDataByNative(args, callbackContext);
            return true;
        } else {
            // Unknown actions return false, which tells Cordova the action is not supported.
            return false;
        }
        // addMessageListener, getEnvironmentParam and isChangingBuilding end here and return true;
        // getEnvironmentParam and isChangingBuilding send no result at all.
        return true;
    }

    /**
     * 隐藏键盘
     */
    public void hiddenSoftKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        hiddenSoftKeyboard(inputMethodManager);
    }

    /**
     * 隐藏键盘
     */
    public void hiddenSoftKeyboard(InputMethodManager inputMethodManager) {

        // Hides the keyboard only when some view holds focus, using that view's window token.
        if (inputMethodManager != null) {
            View currentFocus = cordova.getActivity().getCurrentFocus();
            if (currentFocus != null) {
                inputMethodManager
                        .hideSoftInputFromWindow(currentFocus.getWindowToken(),
                                0);
            }
        }
    }

    /**
     * 获取javascript端待执行的命令，并返回给它
     *
     * @param args
     * @param callbackContext
     */
    public void getCommandQueue(JSONArray args, CallbackContext callbackContext) {
        JSONObject rlt = new JSONObject();
        try {
            // Stays "[]" when no fragment is attached, so JavaScript still receives an encoded
            // empty list.
            String commandQueue = "[]";
            if (mFragment != null) {
                List<MapCommand> commands = mFragment.commandInvokeDelegate.getCommandQueue();
                // A null queue is treated as empty, so JS receives an encoded empty array.
                if (commands == null) commands = Collections.emptyList();
                JSONArray commandListArray = new JSONArray();
                // Each command becomes a flat object of its params plus a method key; a param that
                // is itself named method is overwritten by the command name.
                for (MapCommand command : commands) {
                    JSONObject jsonObjectCommand = new JSONObject();
                    for (String key : command.params.keySet()) {
                        // Values are stringified; a null param value becomes "null".
                        jsonObjectCommand.put(key, String.valueOf(command.params.get(key)));
                    }
                    jsonObjectCommand.put("method", command.command);
                    commandListArray.put(jsonObjectCommand);
                }
                commandQueue = commandListArray.toString();
            }
            // The whole JSON list is URL-encoded into a single commandList string.
            rlt.put("commandList", HttpUtils.encodeUrl(commandQueue));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A result is always sent, even when building the JSON threw partway through.
        PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, rlt);
        callbackContext.sendPluginResult(pluginResult);
    }

    /**
     * 获取建筑列表数据
     *
     * @param args
     * @param callbackContext
     */
    public void getBuildingListDataByNative(JSONArray args, CallbackContext callbackContext) {
        JSONObject rlt = new JSONObject();//返回json
        try {
            // Returns whatever MapConfigManager last stored in lastJson; nothing is fetched here.
            rlt.put("result", MapConfigManager.getInstance().lastJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, rlt);
        callbackContext.sendPluginResult(pluginResult);
    }

    /**
     * cordova生命周期api，会在模块实例化后调用模块
     * @param cordova
     * @param webView
     */
    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        Log.d(TAG, "JSBridge initialize");

        super.initialize(cordova, webView);
        mContext = cordova.getActivity();
        mRecieveCommandDelegate = cordova.getCommonInvokeInterface();//向这个接口的实现注册命令，用于响应javascript请求的功能
        // The fragment is cast to CordovaFragment and given a back-reference to this bridge.
        mFragment = (CordovaFragment) cordova.getFragment();
        mFragment.mJSBridge = this;
    }

    /**
     * 将js端的回调作为invokeCallback命令派发给监听器
     *
     * @param args
     * @param callbackContext
     */
    public void invokeCallback(JSONArray args, CallbackContext callbackContext) {
        // Argument 1 is URL-decoded JSON parsed into the command, falling back to an empty string.
        // Argument 0 is stored under callbackName, and the command name is forced to
        // invokeCallback.
        MapCommand cmd = MapCommand.fromJson(HttpUtils.decodeUrl(args.optString(1, "")));
        cmd.command = "invokeCallback";
        cmd.put("callbackName", (Object) args.optString(0));
        // Nothing is sent back on callbackContext for this action.
        if (mRecieveCommandDelegate != null) {
            mRecieveCommandDelegate.onReceiveCommand(cmd);
        }
    }

    /**
     * 响应js端的加签请求
     */
    public void signatureRequest(JSONArray args, CallbackContext callbackContext) {
        // Missing arguments fall back to the method post, empty data and the diu "0". The data is
        // URL-decoded before signing.
        String method = args.optString(0, "post");//请求方法
        String data = HttpUtils.decodeUrl(args.optString(1, ""));//加签的参数
        String diu = args.optString(2, "0");//签名附加的diu
        String result = SignUtils.signByMethod(method, data, diu);
        JSONObject rlt = new JSONObject();
        try {
            rlt.put("signature", result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, rlt);
        callbackContext.sendPluginResult(pluginResult);
    }


    /**
     * 接收javascript端的消息并派发给监听器
     *
     * @param args
     * @param callbackContext
     */
    public void postMessage(JSONArray args, CallbackContext callbackContext) {
        //获取命令，并解析。
        MapCommand message = MapCommand.fromJson(HttpUtils.decodeUrl(args.optString(1, "")));
        // The command name comes from argument 0, while argument 1 carries the URL-decoded JSON
        // parameters.
        message.command = args.optString(0);
        //派发命令给监听器
        if (mRecieveCommandDelegate != null) {
            mRecieveCommandDelegate.onReceiveCommand(message);
        }
        //页面初始化完成后的后置操作
        if (message.command.equals("pageInitFinished")) {
            final CordovaFragment cordovaFragment = mFragment;
            // onPageInitFinished is posted through a Handler bound to the calling thread's looper,
            // so it runs after this call returns rather than inline.
            Handler handler = new Handler() {
                @Override
                public void handleMessage(final Message msg) {
                    cordovaFragment.onPageInitFinished();
                }
            };
            handler.obtainMessage(0, message).sendToTarget();
        }
    }

    /**
     * 将地图sdk执行的结果向js端传递
     *
     * @param message 命令类
     * @return whether the call has been handled all the way
     */
    public boolean onMessageTransmitted(Map<String, Object> message) {
        // Without a registered listener nothing is sent, yet true is still returned.
        if (watchMessageCallback != null) {
            try {
                JSONObject jsonobj = new JSONObject();
                for (String key : message.keySet()) {
                    // A null value becomes "null".
                    jsonobj.put(key, String.valueOf(message.get(key)));
                }
                PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, jsonobj);
                // Keeping the callback open lets the one JavaScript listener receive every later
                // message, not only the first.
                pluginResult.setKeepCallback(true);
                watchMessageCallback.sendPluginResult(pluginResult);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }


    @Override
    public Object onMessage(String id, Object data) {

        // Only the webview timeout id becomes a command for the receiver; every id returns null.
        if (id.equals("onWebviewTimeOut")) {//webview超时回调
            MapCommand cmd = MapCommand.create("onWebviewTimeOut");
            if (mRecieveCommandDelegate != null) {
                mRecieveCommandDelegate.onReceiveCommand(cmd);
            }
        }
        return null;
    }
}
