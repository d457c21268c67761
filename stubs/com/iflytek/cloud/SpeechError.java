/*
 * Stand-in for the iFlytek MSC speech SDK's SpeechError. The iFlytek SDK is not served, and its cloud
 * recognizer cannot be reached from here, so the speech classes com.evvavio uses are plain
 * stand-ins. An error code with its description.
 */
package com.iflytek.cloud;

public class SpeechError extends Exception {
    private final int errorCode;

    public SpeechError(int errorCode, String description) {
        super(description);
        this.errorCode = errorCode;
    }

    public String getPlainDescription(boolean withCode) {
        return withCode ? getMessage() + " (" + errorCode + ")" : getMessage();
    }
}
