/*
 * Runnable that, when run, detaches the controller's loading view from its rootView2 container.
 */
package com.velsanix.map.fragment;

class WebViewRemoveTask implements Runnable {
    final DXWebViewController controller;

    WebViewRemoveTask(DXWebViewController dXWebViewController) {
        this.controller = dXWebViewController;
    }

    @Override
    public void run() {
        controller.rootView2.removeView(controller.loadingView);
    }
}
