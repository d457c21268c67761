/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.velsanix.location.api;

class UnusedHolder
{
}
