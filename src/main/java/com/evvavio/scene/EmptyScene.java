/*
 * Declares an empty public class with no fields, methods or behaviour.
 */
package com.evvavio.scene;

public class EmptyScene {
}
