/*
 * Integer constants for start, center and end alignment, numbered from zero.
 */
package com.evvavio.views.component;

/**
 * 定义类型
 */
public final class AlignMode {

    public static final int ALIGN_START = 0;

    public static final int ALIGN_CENTER = 1;

    public static final int ALIGN_END = 2;

}
