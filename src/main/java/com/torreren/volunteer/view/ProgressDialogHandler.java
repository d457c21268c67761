/*
 * Shows and hides one progress view in response to messages, handled on the looper of the thread
 * that constructed this handler. SHOW_PROGRESS_DIALOG creates the view only if none exists.
 * DISMISS_PROGRESS_DIALOG closes it and clears the field so the next SHOW builds a fresh one.
 */
package com.torreren.volunteer.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

public class ProgressDialogHandler extends Handler {

    public static final int SHOW_PROGRESS_DIALOG = 1;
    public static final int DISMISS_PROGRESS_DIALOG = 2;

    private UIProgressView uiProgressView;
    private Context context;
    private boolean cancelable;

    public ProgressDialogHandler(Context context, boolean cancelable) {
        this.context = context;
        this.cancelable = cancelable;
    }

    private void initProgressDialog(String detail) {
        // Repeated SHOW messages while a view is up do nothing.
        if (uiProgressView == null) {
            uiProgressView = new UIProgressView(context).show();
            // The same flag governs both back-key cancel and touches outside the view.
            uiProgressView.setCancelable(cancelable);
            uiProgressView.setCanceledOnTouchOutside(cancelable);
        }
    }

    private void dismissProgressDialog() {
        if (uiProgressView != null) {
            uiProgressView.dismiss();
            uiProgressView = null;
        }
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case SHOW_PROGRESS_DIALOG:
                String detail = msg.getData().getString("detail");
                initProgressDialog(detail);
                break;
            case DISMISS_PROGRESS_DIALOG:
                dismissProgressDialog();
                break;
            // Other message codes are ignored.
            default:
                break;
        }
    }
}
