/*
 * Stand-in for the iFlytek MSC speech SDK's SpeechUtility. The iFlytek SDK is not served, and its
 * cloud recognizer cannot be reached from here, so the speech classes com.evvavio uses are plain
 * stand-ins. Holds the start-up parameters (e.g. "appid=..."); the stand-in recognizer needs no
 * account, so it does not check them.
 */
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    private final String params;

    private SpeechUtility(String params) {
        this.params = params;
    }

    public static SpeechUtility createUtility(Context context, String params) {
        return new SpeechUtility(params);
    }
}
