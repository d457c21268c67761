/*
 * Carries an openPage request through the asynchronous data load and completes it. Success shows
 * the page and ends the batch, failure drops the queued commands and reports an error, and
 * progress updates are passed on.
 */
package com.velsanix.map.interfaces;

class PageLoadCallback implements DataLoadListener {
    final MapCommandDispatcher bridge;
    final String page;
    final MapCommand command;
    final ProgressListener progressListener;

    PageLoadCallback(MapCommandDispatcher dispatcher, String page, MapCommand mapCommand, ProgressListener progressListener) {
        this.bridge = dispatcher;
        this.page = page;
        this.command = mapCommand;
        this.progressListener = progressListener;
    }

    @Override
    public void onDataLoadedFailed() {
        this.bridge.cancelBatch();
        this.bridge.onError(110, "数据下载失败");
    }

    @Override
    public void onDataLoadStateChanged(int i) {
    }

    @Override
    public void onDataLoadedProgressUpdate(int i) {
        if (this.progressListener != null) {
            this.progressListener.onProgress(i);
        }
    }

    @Override
    public void onDataLoadedSucceed() {
        // The page is only shown while the host fragment is attached, but the batch ends either
        // way, so queued commands still flush.
        if (this.bridge.mapFragment.isAdded()) {
            this.bridge.showMapPage(this.page, this.command);
        }
        this.bridge.endBatch();
    }
}
