/*
 * Declares an empty public class holding no declared fields or methods.
 */
package com.evvavio.maproute;

public class EmptyRouteHolderO {
}
