/*
 * Delivers POI search download results to the PoiSearcher's current listener, on the thread whose
 * looper this handler was built on.
 */
package com.evvavio.model;

import android.os.Handler;
import android.os.Message;

import com.velsanix.foundation.utils.AppConfig;

import java.util.List;

class SearchResultHandler extends Handler {

    final PoiSearcher owner;

    SearchResultHandler(PoiSearcher controller) {
        this.owner = controller;
    }

    @Override
    public void handleMessage(Message msg) {
        // The download returns the stamp that search() set; e.g. a reply stamped 1000 that arrives
        // after a newer search at 2000 is dropped.
        long t = msg.getData().getLong("time");
        // Ignore responses to requests other than the latest one
        if (owner.lastRequestTime != t) {
            return;
        }

        // The loading status carries the response body under "result"; the two error statuses map
        // to fixed messages, and other codes are ignored.
        if (msg.what == AppConfig.STATUS_LOADING) {
            String response = msg.getData().getString("result");
            if (owner.listener != null) {
                List<PoiListItem> list = PoiSearcher.parseResults(response);
                owner.listener.onResults(list);
            }
        } else if (msg.what == AppConfig.NETWORK_ERROR) {
            if (owner.listener == null) {
                return;
            }
            owner.listener.onError("网络不畅，请稍后重试");
        } else if (msg.what == AppConfig.REQUEST_FAILED) {
            if (owner.listener == null) {
                return;
            }
            owner.listener.onError("搜索失败，请点击重试");
        }
    }
}
