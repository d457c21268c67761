/*
 * Shows a terms dialog whose title runs a countdown and whose confirm and cancel buttons stay
 * hidden until the countdown ends. onCreate calls init, which inflates the layout, wires one
 * shared click listener to the four term links and the two buttons, and sizes the window.
 * startTimer then fires a Timer tick every second onto a main-thread Handler. The Handler rewrites
 * the title with the remaining mm:ss and, once the end time passes, stops the Timer and reveals
 * the button area. Button taps go to the ClickListenerInterface given to setClickListener, while
 * the term links open pages in WebViewActivity.
 */
package com.torreren.volunteer.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torreren.volunteer.R;
import com.torreren.volunteer.activity.WebViewActivity;

import java.util.Timer;
import java.util.TimerTask;

public class TermDialog extends Dialog {

    private final String title;
    private final Context context;
    private ClickListenerInterface clickListenerInterface;
    private TextView tvTitle;
    private LinearLayout layoutButtons;

    public interface ClickListenerInterface {
        void doConfirm();

        void doCancel();
    }

    public TermDialog(Context _context, String _title) {
        super(_context, R.style.customDialog);
        this.context = _context;
        this.title = _title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    public void init() {
        // Inflating with a null root drops the layout root's own size, so the window width is set
        // by hand at the end of init.
        View view = LayoutInflater.from(context).inflate(R.layout.term_dialog, null);
        this.setContentView(view);

        tvTitle = (TextView) view.findViewById(R.id.title);
        TextView confirm = (TextView) view.findViewById(R.id.confirm);
        TextView cancel = (TextView) view.findViewById(R.id.cancel);
        TextView term1 = (TextView) view.findViewById(R.id.term1);
        term1.setOnClickListener(new TermDialog.clickListener());
        // term2 to term4 are looked up through the dialog rather than the inflated view; this
        // works because setContentView has already run.
        View term2 = findViewById(R.id.term2);
        term2.setOnClickListener(new TermDialog.clickListener());
        View term3 = findViewById(R.id.term3);
        term3.setOnClickListener(new TermDialog.clickListener());
        View term4 = findViewById(R.id.term4);
        term4.setOnClickListener(new TermDialog.clickListener());

        tvTitle.setText(this.title);
        confirm.setOnClickListener(new TermDialog.clickListener());
        confirm.setVisibility(View.VISIBLE);
        cancel.setOnClickListener(new TermDialog.clickListener());
        cancel.setVisibility(View.VISIBLE);
        layoutButtons = (LinearLayout) view.findViewById(R.id.buttonArea);
        // The buttons start hidden, and only the tick handler shows them again when the countdown
        // expires, so the user can't confirm or cancel before then.
        layoutButtons.setVisibility(View.GONE);
        //获取Dialog所在的窗体
        Window dialogWindow = this.getWindow();
        //设置Dialog的宽度
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The width is 80% of the screen width, capped at 1000 px: a 1080 px screen gives 864,
        // while a 1440 px screen gives 1152, which is cut to 1000.
        lp.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8);
        if (lp.width > 1000) {
            lp.width = 1000;
        }
        dialogWindow.setAttributes(lp);
    }

    private Timer timer = null;
    private Handler handler = null;
    private long timerEndTime = 0;
    /**
     * Only position 0 shows the countdown in the title; any other value still runs the timer and
     * reveals the buttons but leaves the title alone.
     */
    private int timerPosition = 0;
    private String timerText = "";

    /**
     * time is in seconds. Call this after the dialog has been shown, since the handler writes to
     * tvTitle and layoutButtons, which init assigns.
     */
    public void startTimer(int position, int time) {
        timerPosition = position;
        // Timer runs its task on a background thread, so each tick is posted to a main-looper
        // Handler, the only place the views are touched.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 34) {
                    if (System.currentTimeMillis() > timerEndTime) {
                        timerText = "";
                        stopTimer();
                        if (timerPosition == 0) {
                            tvTitle.setText(title + "结束");
                        }
                        layoutButtons.setVisibility(View.VISIBLE);
                    } else {
                        // Seconds left are truncated: 125,400 ms gives 125 s, so minutes 2 and
                        // seconds 5, padded to "  (02:05)".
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
        // Multiplying by 1000L does the arithmetic in long, so a large seconds value can't
        // overflow int.
        timerEndTime = System.currentTimeMillis() + time * 1000L;
        // With delay 0 and period 1000 ms, the first tick comes at once, then one per second until
        // stopTimer cancels the timer.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(34);
            }
        }, 0, 1000);
    }

    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public void setClickListener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    /**
     * A single listener class serves every wired view and dispatches on the view id.
     */
    private class clickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.confirm) {
                // setClickListener must have been called before the buttons can be tapped.
                TermDialog.this.clickListenerInterface.doConfirm();
            } else if (id == R.id.cancel) {
                TermDialog.this.clickListenerInterface.doCancel();
            } else if (id == R.id.close) {
                TermDialog.this.clickListenerInterface.doCancel();
            } else if (id == R.id.term1) {
                // Each term link opens WebViewActivity with shownotoken true, a page title and a
                // page URL as extras; the four branches differ only in those two strings.
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("shownotoken", true);
                intent.putExtra("webTitle", "平安地铁志愿服务告知书");
                intent.putExtra("webUrl", "https://terms.example/term2/gaozhishu.html");
                context.startActivity(intent);
            } else if (id == R.id.term2) {
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("shownotoken", true);
                intent.putExtra("webTitle", "北京平安地铁志愿者招募条件及资格认定");
                intent.putExtra("webUrl", "https://terms.example/term2/zhaomu.html");
                context.startActivity(intent);
            } else if (id == R.id.term3) {
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("shownotoken", true);
                intent.putExtra("webTitle", "北京平安地铁志愿者服务承诺书");
                intent.putExtra("webUrl", "https://terms.example/term2/chennuo.html");
                context.startActivity(intent);
            } else if (id == R.id.term4) {
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("shownotoken", true);
                intent.putExtra("webTitle", "北京平安地铁志愿者用户协议");
                intent.putExtra("webUrl", "https://terms.example/term2/term.html");
                context.startActivity(intent);
            }
        }
    }

}
