package com.evvavio.utlis;

/**
 * 语音识别回调接口
 */
public interface RecognitionCallback {
    /**
     * 初始化完成后回调
     *
     * @param code 错误码
     * @param msg  错误信息
     */
    void onInit(int code, String msg);

    /**
     * Called on a recognizer error, or when the last result carries no text.
     */
    void onFailure();

    /**
     * 语音识别临时结果
     *
     * @param results 临时结果
     */
    void onPartialResult(String results);

    /**
     * 语音识别最终结果，结果非空
     *
     * @param results 最终结果
     */
    void onFinalResult(String results);
}
