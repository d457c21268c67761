package com.evvavio.overlay;

/**
 * Has no fields or methods.
 */
public class OverlayPlaceholder {
}
