/*
 * Receives place search results: either the list of places found, or an error code with a message.
 */
package com.evvavio.model;

import java.util.List;

public interface SearchCallback {
    void onPoisFound(List<PoiListItem> items);
    void onError(int code, String message);
}
