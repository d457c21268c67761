/*
 * Stand-in for the JsBridge library's JBCallback (com.apkfuns.jsbridge is not served, so the bridge
 * classes com.evvavio uses are plain stand-ins). A JavaScript function the page passed to a module
 * method; apply calls it in the page with the given arguments.
 */
package com.apkfuns.jsbridge.module;

public interface JBCallback {
    void apply(Object... args);
}
