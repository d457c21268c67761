/*
 * Simulated variant of the transit navigation screen. It reuses the parent's layout and
 * start-command handling, posts tips and the end of navigation the same way, and also pauses and
 * resumes the overlay's current segment with the screen lifecycle.
 */
package com.evvavio.views.navigation;

import android.os.Bundle;
import android.os.Message;

import com.evvavio.overlay.NaviCallback;

public class AMapBusSimulateViewController extends AMapBusNaviViewController implements NaviCallback {

    @Override
    public void onTipChanged(String s){
        Message message = new Message();
        message.what = 0;
        Bundle bundle = new Bundle();
        bundle.putString("navi_info", s);
        message.setData(bundle);
        handler2.sendMessage(message);
    }

    @Override
    public void onNavigationEnd(){
        handler2.sendEmptyMessage(1);
    }

    @Override
    public void onPause() {
        // Unlike the parent, leaving the screen stops the running segment. The overlay is null
        // before any start command.
        super.onPause();
        if(naviOverlay != null) {
            naviOverlay.stopCurrentSegment();
        }
    }

    @Override
    public void onResume() {
        // Restarts the segment stopped in onPause, under the same null guard.
        super.onResume();
        if(naviOverlay != null) {
            naviOverlay.resumeCurrent();
        }
    }

    @Override
    protected void onPostInit() {
        super.onPostInit();
    }
}
