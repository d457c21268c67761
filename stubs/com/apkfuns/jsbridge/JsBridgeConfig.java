/*
 * Stand-in for the JsBridge library's JsBridgeConfig (com.apkfuns.jsbridge is not served, so the
 * bridge classes com.evvavio uses are plain stand-ins). The process-wide setting: the name the page
 * finds the bridge under (window.<protocol>) and the module classes each new JsBridge gets.
 */
package com.apkfuns.jsbridge;

import com.apkfuns.jsbridge.module.JsModule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class JsBridgeConfig {
    private static final JsBridgeConfig SETTING = new JsBridgeConfig();

    private String protocol = "JsBridge";
    private final List<Class<? extends JsModule>> defaultModules = new ArrayList<>();

    private JsBridgeConfig() {
    }

    public static JsBridgeConfig getSetting() {
        return SETTING;
    }

    public JsBridgeConfig setProtocol(String protocol) {
        this.protocol = protocol;
        return this;
    }

    /**
     * Adds module classes once each; a class registered again is not added twice.
     */
    @SafeVarargs
    public final JsBridgeConfig registerDefaultModule(Class<? extends JsModule>... modules) {
        for (Class<? extends JsModule> m : Arrays.asList(modules)) {
            if (!defaultModules.contains(m)) {
                defaultModules.add(m);
            }
        }
        return this;
    }

    String getProtocol() {
        return protocol;
    }

    List<Class<? extends JsModule>> getDefaultModules() {
        return new ArrayList<>(defaultModules);
    }
}
