package com.torreren.volunteer.listener;

import com.torreren.volunteer.widgets.RefreshListView;

/**
 * Scroll events of the task lists (SearchTaskFragment, BaseMyTaskFragment) for the hosting
 * TaskActivity: hide the QR button while the list scrolls, show it again when it stops, and
 * report the scroll offset for the back-to-top button.
 */
public interface TaskScrollListener {

    void showQr();

    void hidenQr();

    void scrolltotop(RefreshListView listview, int y);
}
