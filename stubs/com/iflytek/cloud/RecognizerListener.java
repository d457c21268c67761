/*
 * Stand-in for the iFlytek MSC speech SDK's RecognizerListener. The iFlytek SDK is not served, and
 * its cloud recognizer cannot be reached from here, so the speech classes com.evvavio uses are plain
 * stand-ins. Events of one listening session, called on the main thread.
 */
package com.iflytek.cloud;

import android.os.Bundle;

public interface RecognizerListener {
    void onVolumeChanged(int volume, byte[] data);

    void onBeginOfSpeech();

    void onEndOfSpeech();

    void onResult(RecognizerResult result, boolean isLast);

    void onError(SpeechError error);

    void onEvent(int eventType, int arg1, int arg2, Bundle obj);
}
