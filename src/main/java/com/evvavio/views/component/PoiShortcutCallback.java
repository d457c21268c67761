/*
 * Callback receiving the ShortcutItem chosen in a POI shortcut view.
 */
package com.evvavio.views.component;

import com.velsanix.foundation.utils.ShortcutItem;

public interface PoiShortcutCallback {

    void onShortcutSelected(ShortcutItem item);

}
