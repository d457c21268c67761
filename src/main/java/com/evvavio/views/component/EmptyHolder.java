/*
 * Empty package-private class with no fields or behavior.
 */
package com.evvavio.views.component;

class EmptyHolder {
}
