/*
 * Declares another empty public class that holds no state or behaviour.
 */
package com.evvavio.views.component;

public class EmptyComponentHolder {
}
