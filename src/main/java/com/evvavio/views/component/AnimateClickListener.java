/*
 * Click handler that hides the voice recognition view with an animation, then dismisses the view
 * once that animation ends.
 */
package com.evvavio.views.component;

import android.view.View;

class AnimateClickListener implements View.OnClickListener {

    final DXVoiceRecognitionView view;

    AnimateClickListener(DXVoiceRecognitionView v) {
        view = v;
    }

    @Override
    public void onClick(View v) {
        view.hideWithAnimation(new AnimateEndListener(this));
    }

}
