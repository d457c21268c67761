/*
 * Declares an empty public class whose only member is a no-argument constructor.
 */
package com.velsanix.navigation.location.services;

public class EmptyPlaceholder {
    public EmptyPlaceholder(){}
}
