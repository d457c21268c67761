/*
 * Receives either the parsed POI search results or an error message.
 */
package com.evvavio.model;

import java.util.List;

public interface SearchResultListener {
    void onError(String message);

    void onResults(List<PoiListItem> itemList);
}
