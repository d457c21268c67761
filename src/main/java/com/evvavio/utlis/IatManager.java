/*
 * Wraps one shared speech recognizer. init sets up the SDK utility, the recognizer and a toast.
 * start clears earlier results, reapplies the parameters and listens through a listener that
 * reports back through this object. Pieces of a result are stored by their sn key in insertion
 * order, and the text is rebuilt each time by joining all stored pieces. The callback, resultType,
 * plainBuffer and showToast are package-visible so the listener classes can read and update them.
 * Call init before start, stop or cancel; destroy releases the recognizer so that init can create
 * it again.
 */
package com.evvavio.utlis;

import android.content.Context;
import android.widget.Toast;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class IatManager {

    static String TAG = "DXIatManger";

    private static IatManager instance;
    /**
     * 语音识别对象
     */
    private SpeechRecognizer recognizer;
    /**
     * 缓存语音结果
     */
    private HashMap<String, String> results = new LinkedHashMap<>();
    /**
     * 指定返回结果类型
     */
    String resultType = "json";
    /**
     * Collects text when resultType is plain; start empties it for each session.
     */
    StringBuffer plainBuffer = new StringBuffer();

    private Context context;
    private Toast toast;

    /**
     * Creates the manager on the first call and returns that same object on later calls.
     */
    public static IatManager getInstance() {
        if (instance == null) {
            instance = new IatManager();
        }
        return instance;
    }

    // 缓存每次识别的结果，按sn字段拼接后返回
    String accumulateResult(RecognizerResult recognizerResult) {
        // The text is parsed apart from the sn lookup, so a result that is not valid JSON gives
        // empty text and leaves sn null instead of throwing.
        String text = parseJsonText(recognizerResult.getResultString());
        String sn = null;
        // 读取json结果中的sn字段
        try {
            JSONObject resultJson = new JSONObject(recognizerResult.getResultString());
            sn = resultJson.optString("sn");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A repeated sn replaces its earlier text but keeps its first position in the
        // LinkedHashMap. For example, sn 1 "你好" then sn 2 "世界" joins to "你好世界", and a later sn 2
        // "世" gives "你好世".
        results.put(sn, text);

        StringBuffer sb = new StringBuffer();
        for (String key : results.keySet()) {
            sb.append(results.get(key));
        }

        return sb.toString();
    }

    /**
     * Takes the first candidate w of each ws entry's cw array, in order. The catch wraps the whole
     * loop, so a parse error stops it and returns the words gathered so far.
     */
    public static String parseJsonText(String json) {
        StringBuffer ret = new StringBuffer();
        try {
            JSONTokener tokener = new JSONTokener(json);
            JSONObject joResult = new JSONObject(tokener);

            JSONArray words = joResult.getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                // 转写结果词，默认使用第一个结果
                JSONArray items = words.getJSONObject(i).getJSONArray("cw");
                JSONObject obj = items.getJSONObject(0);
                ret.append(obj.getString("w"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret.toString();
    }

    // 初始化监听器。
    private InitListener initListener = new IatInitListener(this);
    // 识别语音的結果
    RecognitionCallback callback = null;


    private RecognizerListener recognizerListener = new IatRecognizerListener(this);

    // 提示信息
    final void showToast(String tip) {
        // Needs init to have run first, because the toast is created there.
        toast.setText(tip);
        toast.show();
    }


    private String appId;


    /**
     * Returns early while a recognizer exists, so a second call with another context or appId has
     * no effect until destroy.
     */
    public void init(Context context, String appId) {
        if (recognizer != null) {
            return;
        }
        this.context = context;
        this.appId = appId;
        // The SDK utility is created with the appId before the recognizer is created.
        SpeechUtility.createUtility(context, "appid=" + appId);
        recognizer = SpeechRecognizer.createRecognizer(this.context, initListener);
        toast = Toast.makeText(this.context, "", Toast.LENGTH_SHORT);

    }

    public void setCallback(RecognitionCallback recognitionCallback) {
        this.callback = recognitionCallback;
    }


    /**
     * Calling cancel before destroy ends any session in progress. Setting the field to null lets
     * init run again, and start returns -1 until then.
     */
    public void destroy() {
        if (null != recognizer) {
            // 退出时释放连接
            recognizer.cancel();
            recognizer.destroy();
            recognizer = null;
        }
    }

    /**
     * Returns -1 before init; otherwise returns the recognizer's startListening result.
     */
    public int start() {
        if (recognizer == null) {
            return -1;
        }
        // Both stores are cleared so that each session's text starts empty instead of continuing
        // the last one.
        plainBuffer.setLength(0);
        results.clear();
        configure();
        return recognizer.startListening(recognizerListener);
    }

    public void stop() {
        if (recognizer == null) {
            return;
        }
        recognizer.stopListening();
    }

    public void cancel() {
        if (recognizer == null) {
            return;
        }
        recognizer.cancel();
    }

    /**
     * start calls this for each session. It uses recognizer without a null check, so a direct call
     * also needs init first.
     */
    public void configure() {
        // 清空参数
        recognizer.setParameter("params", null);
        // 设置听写引擎
        recognizer.setParameter("engine_type", "cloud");
        // 设置返回结果格式
        recognizer.setParameter("result_type", resultType);
        // 设置语言
        recognizer.setParameter("language", "zh_cn");
        // 设置语言区域
        recognizer.setParameter("accent", "mandarin");
        // 设置语音前端点
        recognizer.setParameter("vad_bos", "4000");
        // 设置语音后端点
        recognizer.setParameter("vad_eos", "2000");
        // 设置标点符号
        recognizer.setParameter("asr_ptt", "0");

    }

}
