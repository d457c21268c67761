/*
 * Shared display strings held as public constants, each written with Unicode escapes so the source
 * stays plain ASCII. As static final String literals they are compile-time constants that the
 * compiler copies into every class reading them, so a changed value reaches those classes only
 * after they are rebuilt.
 */
package com.evvavio.utlis;

public class TextConstants {
	public static final String KILOMETER = "\u516c\u91cc";
	public static final String METER = "\u7c73";
	public static final String WALK = "\u6b65\u884c";
	public static final String GO_TO = "\u53bb\u5f80";
	public static final String STATION = "\u8f66\u7ad9";
	public static final String DESTINATION = "\u76ee\u7684\u5730";
	public static final String ORIGIN = "\u51fa\u53d1\u5730";
	public static final String ABOUT = "\u5927\u7ea6";
	public static final String DIRECTION = "\u65b9\u5411";
	public static final String BOARD = "\u4e0a\u8f66";
	public static final String ALIGHT = "\u4e0b\u8f66";
	public static final String STOP = "\u7ad9";
	public static final String INTERSECTION = "\u4ea4\u53c9\u8def\u53e3";
	public static final String CATEGORY = "\u7c7b\u522b";
	public static final String ADDRESS = "\u5730\u5740";
	public static final String PREVIOUS_STEP = "\u4e0a\u4e00\u6b65";
	public static final String NEXT_STEP = "\u4e0b\u4e00\u6b65";
	public static final String BUS = "\u516c\u4ea4";
	public static final String RIDE = "\u4e58\u8f66";
	public static final String ARRIVE = "\u5230\u8fbe";
}
