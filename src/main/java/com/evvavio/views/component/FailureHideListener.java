package com.evvavio.views.component;

/**
 * End of the voice panel's fade-out after recognition failed: the same as after a result, the panel
 * is dismissed and the listener told the voice input has ended.
 */
class FailureHideListener extends ResultHideListener {

    FailureHideListener(DXVoiceRecognitionView owner) {
        super(owner);
    }
}
