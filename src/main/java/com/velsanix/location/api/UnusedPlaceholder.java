/*
 * Declares an empty public class with no fields or methods.
 */
package com.velsanix.location.api;

public class UnusedPlaceholder
{
}
