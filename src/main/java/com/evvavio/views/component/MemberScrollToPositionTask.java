/*
 * Runnable that smoothly scrolls the member list view's list to a position fixed at construction.
 */
package com.evvavio.views.component;

/**
 * DXSharePositionMemberListView
 */
class MemberScrollToPositionTask implements Runnable {

    final DXSharePositionMemberListView view;
    final int position;

    MemberScrollToPositionTask(DXSharePositionMemberListView v, int position) {
        view = v;
        this.position = position;
    }

    @Override
    public void run() {
        view.listView.smoothScrollToPosition(position);
    }

}
