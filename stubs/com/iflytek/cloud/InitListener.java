/*
 * Stand-in for the iFlytek MSC speech SDK's InitListener. The iFlytek SDK is not served, and its
 * cloud recognizer cannot be reached from here, so the speech classes com.evvavio uses are plain
 * stand-ins. Told once the recognizer is ready (code 0).
 */
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
