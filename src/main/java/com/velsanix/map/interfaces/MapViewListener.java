/*
 * Page title, visibility, destruction and context callbacks; MapViewController stores and returns
 * one instance.
 */
package com.velsanix.map.interfaces;

import android.content.Context;

public interface MapViewListener {
   void onPageTitleChanged(String title);

   void onPageShown();

   void onPageHidden();

   void onPageDestroyed();

   void onContextReady(Context context);
}
