/*
 * Callback interface that hands one boolean result to whoever implements it.
 */
package com.velsanix.location.api;

public abstract interface BooleanCallback
{
  public abstract void onResult(boolean paramBoolean);
}
