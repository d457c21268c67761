/*
 * Empty class that declares no fields, methods or constructors.
 */
package com.evvavio.maproute;

public class RouteConfig {
}
