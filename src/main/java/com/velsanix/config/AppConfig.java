/*
 * Holds build metadata as compile-time constants: a debug flag, package identifiers, build type,
 * distribution channel, and a numeric version code with its display name.
 */
package com.velsanix.config;

public final class AppConfig {

    public static final boolean debugMode  = true;
    public static final String  packageName   = "com.velsanix.indoormap";
    @Deprecated
    public static final String  legacyPackageName  = "com.velsanix.indoormap";
    public static final String  buildType       = "debug";
    public static final String  channel         = "";
    public static final int     versionCode     = 1;
    public static final String  versionName     = "1.0";
}
