/*
 * Stand-in for the JsBridge library's JSBridgeMethod annotation (com.apkfuns.jsbridge is not served,
 * so the bridge classes com.evvavio uses are plain stand-ins). Marks the module methods the page
 * may call.
 */
package com.apkfuns.jsbridge.module;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface JSBridgeMethod {
}
