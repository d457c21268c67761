/*
 * Stand-in for the iFlytek MSC speech SDK's SpeechRecognizer. The iFlytek SDK is not served, and
 * there is neither a microphone nor the cloud recognizer here, so the speech classes com.evvavio
 * uses are plain stand-ins. What this recognizer hears is text handed to it in a file: the file
 * named by the "asr_source_path" parameter, or by default MICROPHONE_FILE in the app's files
 * directory. At each startListening the whole UTF-8 content of that file is one utterance, and the
 * file is then removed (it has been said). The text is delivered once the end-of-speech silence
 * ("vad_eos" ms) has passed, or at once on stopListening, as one last result in the asked result
 * type ("json": {"sn":1,"ls":true,"ws":[{"cw":[{"w":text}]}]}, or "plain"). With no file or an
 * empty one, nothing was said: after the begin-of-speech wait ("vad_bos" ms) the session ends with
 * an error. All listener calls come on the main thread.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {
    public static final String MICROPHONE_FILE = "iflytek_microphone.txt";
    private static final int NO_SPEECH = 10118;
    private static final int DEFAULT_VAD_BOS = 5000;
    private static final int DEFAULT_VAD_EOS = 1800;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> params = new HashMap<>();
    private Runnable pending;

    private SpeechRecognizer(Context context) {
        this.context = context;
    }

    public static SpeechRecognizer createRecognizer(Context context, final InitListener listener) {
        SpeechRecognizer recognizer = new SpeechRecognizer(context);
        if (listener != null) {
            recognizer.handler.post(() -> listener.onInit(0));
        }
        return recognizer;
    }

    /**
     * Key "params" with a null value clears every parameter; a null value removes one key.
     */
    public boolean setParameter(String key, String value) {
        if ("params".equals(key) && value == null) {
            params.clear();
        } else if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
        return true;
    }

    /**
     * Starts one session (ending any earlier one without results); returns 0.
     */
    public int startListening(final RecognizerListener listener) {
        cancel();
        final String text = hear();
        handler.post(listener::onBeginOfSpeech);
        final Runnable session;
        long wait;
        if (text.isEmpty()) {
            session = () -> listener.onError(new SpeechError(NO_SPEECH, "没有听到说话"));
            wait = intParam("vad_bos", DEFAULT_VAD_BOS);
        } else {
            session = () -> {
                listener.onEndOfSpeech();
                listener.onResult(new RecognizerResult(format(text)), true);
            };
            wait = intParam("vad_eos", DEFAULT_VAD_EOS);
        }
        pending = () -> {
            pending = null;
            session.run();
        };
        handler.postDelayed(pending, wait);
        return 0;
    }

    /**
     * Stops listening: what was heard so far is recognized now.
     */
    public void stopListening() {
        if (pending != null) {
            Runnable r = pending;
            handler.removeCallbacks(r);
            handler.post(r);
        }
    }

    public void cancel() {
        if (pending != null) {
            handler.removeCallbacks(pending);
            pending = null;
        }
    }

    public boolean destroy() {
        cancel();
        return true;
    }

    private String hear() {
        String path = params.get("asr_source_path");
        File file = path != null ? new File(path) : new File(context.getFilesDir(), MICROPHONE_FILE);
        if (!file.isFile()) {
            return "";
        }
        try {
            String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
            file.delete();
            return text;
        } catch (IOException e) {
            return "";
        }
    }

    private String format(String text) {
        if ("plain".equals(params.get("result_type"))) {
            return text;
        }
        try {
            JSONObject word = new JSONObject().put("w", text);
            JSONObject segment = new JSONObject().put("cw", new JSONArray().put(word));
            return new JSONObject().put("sn", 1).put("ls", true).put("ws", new JSONArray().put(segment)).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private int intParam(String key, int fallback) {
        try {
            return Integer.parseInt(params.get(key));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
