/*
 * Shows a dialog with a title and message, plus an optional icon, close button, and confirm and
 * cancel buttons, and can count down in its title before reporting a timeout. The setters only
 * record flags and texts. They take effect only if called before the dialog is first shown, when
 * onCreate runs init and builds the views from them. startTimer posts a tick every second from a
 * Timer to a main-thread Handler, which rewrites the title with the remaining mm:ss. After the end
 * time, the Handler restores the title and calls doTimeout through stopTimer. Button taps and the
 * timeout go to the ClickListenerInterface from setClickListener, and dismiss cancels the timer
 * and clears queued ticks.
 */
package com.torreren.volunteer.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.torreren.volunteer.R;

import java.util.Timer;
import java.util.TimerTask;

public class TimedDialog extends Dialog {

    private final String title;
    private final String content;
    private final Context context;
    private ClickListenerInterface clickListenerInterface;
    private TextView tvTitle;
    private boolean showIcon;
    private int icon;
    private String confirmButtonText;
    private String cancelButtonText;
    private boolean showConfirmButton;
    private boolean showCancelButton;
    private boolean showCloseButton;

    public interface ClickListenerInterface {
        void doConfirm();

        void doCancel();

        void doTimeout();
    }

    /**
     * Everything optional starts hidden and icon starts at -1, so a bare dialog shows just the
     * title and content.
     */
    public TimedDialog(Context _context, String _title, String _content) {
        super(_context, R.style.customDialog);
        this.context = _context;
        this.title = _title;
        this.content = _content;
        showIcon = false;
        icon = -1;
        showConfirmButton = false;
        showCancelButton = false;
        showCloseButton = false;
    }

    public void setShowCloseButton() {
        showCloseButton = true;
    }

    public void setShowConfirmButton(String text) {
        confirmButtonText = text;
        showConfirmButton = true;
    }

    public void setShowCancelButton(String text) {
        cancelButtonText = text;
        showCancelButton = true;
    }

    /**
     * Codes 0 to 3 pick a drawable in init; any other code still makes the icon view visible, with
     * whatever image the layout gives it.
     */
    public void setShowIcon(int icon){
        this.showIcon = true;
        this.icon = icon;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    public void init() {
        View view = LayoutInflater.from(context).inflate(R.layout.timed_dialog, null);
        this.setContentView(view);

        tvTitle = (TextView) view.findViewById(R.id.title);
        ImageView close = (ImageView) view.findViewById(R.id.close);
        // This local shadows the icon field, which is why the switch below reads this.icon.
        ImageView icon = (ImageView) view.findViewById(R.id.icon);
        TextView content = (TextView) view.findViewById(R.id.content);
        TextView confirm = (TextView) view.findViewById(R.id.confirm);
        TextView cancel = (TextView) view.findViewById(R.id.cancel);

        tvTitle.setText(this.title);
        content.setText(this.content);
        if(showCloseButton) {
            close.setVisibility(View.VISIBLE);
            close.setOnClickListener(new TimedDialog.clickListener());
        }else {
            close.setVisibility(View.GONE);
        }
        if (showIcon) {
            switch (this.icon) {
                case 3:
                    icon.setImageDrawable(ContextCompat.getDrawable(context,
                            R.drawable.icon_what));
                    break;
                case 2:
                    icon.setImageDrawable(ContextCompat.getDrawable(context,
                            R.drawable.icon_checktip));
                    break;
                case 1:
                    icon.setImageDrawable(ContextCompat.getDrawable(context,
                            R.drawable.upload_fail));
                    break;
                case 0:
                    icon.setImageDrawable(ContextCompat.getDrawable(context,
                            R.drawable.success));

            }
            icon.setVisibility(View.VISIBLE);
        } else {
            icon.setVisibility(View.GONE);
        }

        if(showConfirmButton) {
            confirm.setText(confirmButtonText);
            confirm.setVisibility(View.VISIBLE);
            confirm.setOnClickListener(new TimedDialog.clickListener());
        }else{
            confirm.setVisibility(View.GONE);
        }

        if(showCancelButton) {
            cancel.setText(cancelButtonText);
            cancel.setVisibility(View.VISIBLE);
            cancel.setOnClickListener(new TimedDialog.clickListener());
        }else{
            cancel.setVisibility(View.GONE);
        }

        // The button area collapses only when both buttons are hidden; the close button's
        // visibility is handled separately above.
        if(!showConfirmButton && !showCancelButton){
            LinearLayout layoutButtons = (LinearLayout) view.findViewById(R.id.buttonArea);
            layoutButtons.setVisibility(View.GONE);
        }
        //获取Dialog所在的窗体
        Window dialogWindow = this.getWindow();
        //设置Dialog的宽度
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The width is 80% of the screen, capped at 1000 px: a 720 px screen gives 576, while 1440
        // gives 1152, which is cut to 1000.
        lp.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8);
        if (lp.width > 1000) {
            lp.width = 1000;
        }
        dialogWindow.setAttributes(lp);
    }

    private Timer timer = null;
    private Handler handler = null;
    private long timerEndTime = 0;
    private int timerPosition = 0;
    private String timerText = "";

    /**
     * time is in seconds, and this must be called after show, since ticks write to tvTitle. A
     * listener must be set before expiry, because stopTimer calls doTimeout.
     */
    public void startTimer(int position, int time) {
        timerPosition = position;
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The timer != null check drops ticks still queued after stopTimer or dismiss
                // cleared the timer, so a queued tick can't run the expiry branch a second time.
                if (msg.what == 34 && timer != null) {
                    if (System.currentTimeMillis() > timerEndTime) {
                        timerText = "";
                        stopTimer();
                        if (timerPosition == 0) {
                            // On expiry the title goes back to the plain text, without any
                            // countdown suffix.
                            tvTitle.setText(title);
                        }
                    } else {
                        // Seconds left are truncated: 61,900 ms left gives 61 s, which is 1 min 1
                        // s, shown as "  (01:01)".
                        long mss = (timerEndTime - System.currentTimeMillis()) / (1000);
                        int minutes = (int) (mss / 60);
                        int seconds = (int) (mss - minutes * 60);
                        String strMin = String.valueOf(minutes);
                        if (strMin.length() == 1) {
                            strMin = "0" + strMin;
                        }
                        String strSec = String.valueOf(seconds);
                        if (strSec.length() == 1) {
                            strSec = "0" + strSec;
                        }
                        timerText = "  (" + strMin + ":" + strSec + ")";
                        if (timerPosition == 0) {
                            tvTitle.setText(title + timerText);
                        }
                    }
                }
            }
        };
        timer = new Timer();
        // 1000L keeps the product in long so large second counts don't overflow int; the schedule
        // below ticks at once, then every 1000 ms.
        timerEndTime = System.currentTimeMillis() + time * 1000L;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(34);
            }
        }, 0, 1000);
    }

    /**
     * This is reached only from the expiry branch; unlike dismiss, it reports the timeout to the
     * listener.
     */
    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        clickListenerInterface.doTimeout();
    }

    /**
     * Cancelling the timer and removing queued message 34 means no tick reaches the views or calls
     * doTimeout after the dialog closes; dismissing does not count as a timeout.
     */
    @Override
    public void dismiss() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (handler != null) {
            handler.removeMessages(34);
        }
        super.dismiss();
    }

    public void setClickListener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    /**
     * The close icon reports as doCancel, the same as the cancel button.
     */
    private class clickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.confirm) {
                TimedDialog.this.clickListenerInterface.doConfirm();
            } else if (id == R.id.cancel) {
                TimedDialog.this.clickListenerInterface.doCancel();
            } else if (id == R.id.close) {
                TimedDialog.this.clickListenerInterface.doCancel();
            }
        }
    }

}
