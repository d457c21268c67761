/*
 * Base Fragment for map pages that queues MapCommand objects until its view exists. addPendingCall
 * appends a command and, once the page is ready, drains the queue at once through onPendingCall,
 * which subclasses override. onCreateView builds a full-size RelativeLayout as the root view and
 * drains whatever was queued before. Only then does it set ready, so commands that arrive earlier
 * wait rather than being lost. Showing and hiding, including destruction, are routed to the
 * onShown and onHidden hooks.
 */
package com.velsanix.map.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.velsanix.map.interfaces.MapCommandCallback;
import com.velsanix.map.interfaces.MapCommand;

import java.util.ArrayList;

public class DXBaseViewController extends Fragment {

    // view
    protected View rootView;
    protected RelativeLayout container;
    protected Context context = null;

    public String viewName = "";

    protected int containerId = 251723777;
    protected int toolbarId = 251723778;
    protected int titleId = 251789313;
    protected int backButtonId = 251789314;
    protected int closeButtonId = 251789315;
    protected int menuId = 251789316;
    protected int progressId = 251854849;
    protected int overlayId = 251854855;

    /**
     * The view factories copy these flags in when a page is created; retained decides whether
     * FragmentCache keeps the page when views are released.
     */
    public boolean keepAlive = false;
    public boolean retained = false;
    public boolean fullscreen = false;
    public boolean enabled = true;
    public boolean paused = false;
    protected int floatTopMargin = 16;
    protected int floatRightBottomMargin = 16;
    protected int floatLeftRightMargin = 12;

    protected boolean ccbEnabled = false;
    protected boolean showFullFloorList = true;
    protected boolean showBottomFloatMargin = true;

    protected boolean destroyed = false;

    // command
    public ArrayList<MapCommand> pendingCalls = new ArrayList<>();
    public boolean ready = false;

    protected String title = "";

    public void markDestroyed() {
        destroyed = true;
    }

    public boolean shouldHandleBack() {
        return true;
    }

    public void addPageHandler(PageHandler handler) {}

    public void removePageHandler(PageHandler handler) {}

    public void dismiss(MapCommandCallback callback) {}

    public void dismiss(boolean animated, MapCommandCallback callback) {}

    public void addPendingCall(MapCommand cmd){
        // put the command to queue or execute
        if (cmd == null) {
            return;
        }
        pendingCalls.add(cmd);
        if (ready == true) {
            flushPendingCalls();
        }
    }

    protected void flushPendingCalls() {
        // The size is read on each pass, so commands appended while this loop runs are also
        // delivered before the queue is cleared.
        for (int i=0; i<pendingCalls.size(); i++){
            MapCommand msg = pendingCalls.get(i);
            // Null entries are skipped; addPendingCall already refuses null, so they only appear
            // if the public pendingCalls list is edited directly.
            if (msg != null) {
                onPendingCall(msg);
            }
        }
        pendingCalls.clear();
    }

    public void onPendingCall(MapCommand msg) {
        // override by subclass to handle pending message
    }

    /** Hook: the page is bound to a view state. */
    public void onBind(ViewState vs) {
    }

    /** Hook: the page is unbound from a view state. */
    public void onUnbind(ViewState vs) {
    }

    /**
     * Asked before a kept-alive page is popped; a native page has nothing to finish, so the pop
     * goes on at once. Web pages answer through their page.
     */
    public void onBind(MapCommandCallback callback) {
        if (callback != null) {
            callback.run(null);
        }
    }

    /** Like onBind(MapCommandCallback), for a pop that hands a result back. */
    public void handleResult(boolean silent, MapCommandCallback callback) {
        if (callback != null) {
            callback.run(null);
        }
    }

    protected void setupViews() {
        this.buildLayout();
    }

    /**
     * Always returns true and only stores the text; no view is updated here.
     */
    protected boolean setTitle(String newTitle) {
        title = newTitle;
        return true;
    }

    public String getTitle() {
        return title;
    }

    protected void buildLayout() {
        // Needs the fragment to be attached, since the layout is built from getActivity();
        // onCreateView reaches it through setupViews.
        container = new RelativeLayout(getActivity());
        container.setId(containerId);
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        containerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        container.setLayoutParams(containerParams);
        rootView = container;
    }

    public void onPrepare() {

    }

    public void onLoadFinished() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        setupViews();
        // ready is still false while flushing, so a command added during the flush is appended and
        // picked up by the same loop rather than starting a second flush.
        flushPendingCalls();
        ready = true;
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destruction is reported as hiding, so cleanup placed in onHidden also runs when the
        // fragment is destroyed, even if it was never hidden.
        onHiddenChanged(true);
    }

    public void onShown() {}
    public void onHidden() {}

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            onHidden();
        } else {
            onShown();
        }
    }

    public void setPaused(boolean pause) {
        paused = pause;
    }
}
