/*
 * Builds a confirm dialog from the constructor's strings when it is first created. It shows either
 * an image header or a text header, a confirm button and an optional cancel button. Button clicks
 * are routed by view id to the ClickListenerInterface given to setClickListener, which must be set
 * before the user can click or the click throws NullPointerException. The window width is fixed at
 * 80% of the screen.
 */
package com.torreren.volunteer.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.torreren.volunteer.R;

public class ConfirmDialog extends Dialog {

    private String title;
    private String confirmButtonText;
    private String cancelButtonText;

    private ClickListenerInterface clickListenerInterface;
    private Context context;
    private boolean titleFlag;

    public ConfirmDialog(Context context,  String title, String cancelButtonText, String confirmButtonText, boolean titleFlag) {
        super(context, R.style.customDialog);
        this.context = context;
        this.title = title;
        this.confirmButtonText = confirmButtonText;
        this.cancelButtonText = cancelButtonText;
        this.titleFlag = titleFlag;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    public void init(){
        View view = LayoutInflater.from(context).inflate(R.layout.confirm_dialog, null);
        setContentView(view);

        TextView tvTitle = (TextView) view.findViewById(R.id.title);
        TextView tvConfirm = (TextView) view.findViewById(R.id.confirm);
        TextView tvCancel = (TextView) view.findViewById(R.id.cancel);
        ImageView ivTitle = (ImageView) view.findViewById(R.id.titleimg);
        TextView tvTitle1 = view.findViewById(R.id.title1);
        View line = view.findViewById(R.id.line);
        // When titleFlag is true, the image header is shown and title1 is hidden; the title string
        // still goes to R.id.title either way.
        if (titleFlag) {
        	ivTitle.setVisibility(View.VISIBLE);
        	tvTitle1.setVisibility(View.GONE);
        } else {
        	ivTitle.setVisibility(View.GONE);
        	tvTitle1.setVisibility(View.VISIBLE);
        }

        // An empty cancel text hides the cancel button and its separator line, leaving only
        // confirm; a null text throws NullPointerException here.
        if (cancelButtonText.equals("")) {
        	tvCancel.setVisibility(View.GONE);
        	line.setVisibility(View.GONE);
        } else {
        	tvCancel.setVisibility(View.VISIBLE);
        }
        
        tvTitle.setText(title);
        tvConfirm.setText(confirmButtonText);
        tvCancel.setText(cancelButtonText);
        // Each button gets its own listener instance, but both dispatch the same way by view id.
        tvConfirm.setOnClickListener(new clickListener());
        tvCancel.setOnClickListener(new clickListener());

        Window dialogWindow = this.getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            DisplayMetrics d = context.getResources().getDisplayMetrics(); // 获取屏幕尺寸
            lp.width = (int) (d.widthPixels * 0.80); // 宽度为屏幕的80%
            // For example, a 1080 px wide screen gives 864; the cast truncates, so 1081 px gives
            // 864.8 and then 864.
            dialogWindow.setAttributes(lp);
        }
    }

    public void setClickListener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    /**
     * Neither action dismisses the dialog itself; the callbacks decide whether to close it.
     */
    private class clickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.confirm){
                clickListenerInterface.doConfirm();
            } else if (id == R.id.cancel){
                clickListenerInterface.doCancel();
            }
        }
    }
    public interface ClickListenerInterface {
        void doConfirm();
        void doCancel();
    }

}
