/*
 * Same kind of build constants as the app-level config, but for the foundation package: debug
 * flag, package names, build type, channel and version.
 */
package com.velsanix.foundation;

public final class FoundationConfig {
    public static final boolean debugMode = true;
    public static final String packageName = "com.velsanix.foundation";
    @Deprecated public static final String legacyPackageName = "com.velsanix.foundation";
    public static final String buildType  = "debug";
    public static final String channel = "";
    public static final int versionCode  = 1;
    public static final String versionName  = "1.0";
}
