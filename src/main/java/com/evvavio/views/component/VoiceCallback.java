/*
 * Callbacks for voice input starting, stopping, and the recognized text result.
 */
package com.evvavio.views.component;

public interface VoiceCallback {

    void onVoiceStart();

    void onVoiceStop();

    void onResult(String text);

}
