/*
 * Handles recognizer events for the manager. Volume changes and the start and end of speech become
 * toasts. Each result is merged into the running text and sent to the callback as a partial
 * result. On the last result that text becomes the final result, or a failure if it is empty.
 * Errors show their plain description and report a failure.
 */
package com.evvavio.utlis;

import android.os.Bundle;
import android.util.Log;

import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;

class IatRecognizerListener implements RecognizerListener {
    final IatManager owner;
    IatRecognizerListener(IatManager owner) {
        this.owner = owner;
    }
    @Override
    public void onVolumeChanged(int volume, byte[] data) {
        owner.showToast("当前正在说话，音量大小：" + volume);
    }

    /**
     * text holds the whole accumulated sentence, not just this chunk.
     * Plain results go to plainBuffer, and text takes the buffer's accumulated content.
     */
    @Override
    public void onResult(final RecognizerResult result, boolean isLast) {
        Log.d(IatManager.TAG, result.getResultString());
        String text = "";
        // Any other resultType leaves text empty, so the last result then counts as a failure.
        if (owner.resultType.equals("json")) {
            text = owner.accumulateResult(result);
        } else if (owner.resultType.equals("plain")) {
            owner.plainBuffer.append(result.getResultString());
            text = owner.plainBuffer.toString();
        }
        // With no callback set, the results are still stored but nothing is reported, and the
        // empty-result toast is skipped too.
        if (owner.callback != null) {
            owner.callback.onPartialResult(text);
            if (isLast) {
                // An empty text on the last chunk means nothing was recognized in the whole
                // session, because text holds every chunk joined so far.
                if (text.length() > 0) {
                    owner.callback.onFinalResult(text);
                } else {
                    owner.showToast("无语音,或音量太小,请重试");
                    owner.callback.onFailure();
                }
            }
        }
    }

    @Override
    public void onEndOfSpeech() {
        owner.showToast("结束说话");
    }

    @Override
    public void onBeginOfSpeech() {
        owner.showToast("开始说话");
    }

    @Override
    public void onError(SpeechError error) {
        owner.showToast(error.getPlainDescription(false));
        if (owner.callback != null) {
            owner.callback.onFailure();
        }
    }

    @Override
    public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
    }
}
