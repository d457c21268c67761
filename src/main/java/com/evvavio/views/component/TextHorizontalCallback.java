/*
 * Callback notified when a TextHorizontalView animation finishes.
 */
package com.evvavio.views.component;

public interface TextHorizontalCallback {

    void onAnimationFinished();

}
