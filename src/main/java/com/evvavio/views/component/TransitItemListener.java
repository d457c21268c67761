package com.evvavio.views.component;

import java.util.List;

/**
 * Represents a listener for item selection actions
 */
public interface TransitItemListener {
    /**
     * Called when an item is selected
     *
     * @param item the item selected
     */
    public void onItemSelected(TransitItem item);

    /**
     * Called when the items change
     *
     * @param item   the items
     * @param status the status value
     */
    public void onItemsChanged(List<TransitItem> item, int status);

    /**
     * Called when an item is removed
     *
     * @param item the item removed
     */
    public void onItemRemoved(TransitItem item);
}
