/*
 * Panel callbacks; note that shouldIntercept takes the Y offset before the X offset.
 */
package com.evvavio.views.component;

public interface SlidingPanelListener {

    void onSlideOffset(float offset);

    void onStateChanged(PanelState state);

    void onScrollPosition(int position);

    boolean shouldIntercept(float offsetY, float offsetX);

}
