/*
 * Callback that receives the new integer index whenever a selection index changes.
 */
package com.evvavio.views.component;

public interface IndexListener {

    void onIndexChanged(int index);

}
