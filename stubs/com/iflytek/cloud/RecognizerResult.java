/*
 * Stand-in for the iFlytek MSC speech SDK's RecognizerResult. The iFlytek SDK is not served, and its
 * cloud recognizer cannot be reached from here, so the speech classes com.evvavio uses are plain
 * stand-ins. One piece of recognized text, in the result type asked for (JSON or plain).
 */
package com.iflytek.cloud;

public class RecognizerResult {
    private final String resultString;

    public RecognizerResult(String resultString) {
        this.resultString = resultString;
    }

    public String getResultString() {
        return resultString;
    }
}
