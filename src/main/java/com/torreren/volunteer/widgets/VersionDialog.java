/*
 * Builds an update prompt in code when the dialog is created: a title with the optional version,
 * the scrollable release notes, and a row holding an optional cancel button beside the confirm
 * button. The four constructor values are final, so the content is fixed once the dialog is built.
 * Button clicks are forwarded to the ClickListenerInterface given to setClicklistener; if none is
 * set, clicks do nothing and the dialog stays shown.
 */
package com.torreren.volunteer.widgets;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.torreren.volunteer.R;
import com.torreren.volunteer.utils.Utils;

/**
 * New-version dialog: the version name, the release notes and an update button. A forced update
 * has no cancel button. Neither button dismisses the dialog; the listener decides.
 */
public class VersionDialog extends Dialog {

    /**
     * Used in init to build the views and to resolve colours and dp sizes.
     */
    private final Context context;
    private final String description;
    /**
     * When true, neither the cancel button nor its divider is added, so confirm fills the whole
     * row.
     */
    private final boolean force;
    private final String versionName;
    private ClickListenerInterface clickListenerInterface;

    public VersionDialog(Context context, String description, boolean force, String versionName) {
        super(context, R.style.customDialog);
        this.context = context;
        this.description = description;
        this.force = force;
        this.versionName = versionName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view tree is built here, after the constructor has stored every field init reads.
        init();
    }

    private void init() {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(ContextCompat.getColor(context, R.color.color_ffffff));
        background.setCornerRadius(dp(8));
        root.setBackground(background);

        TextView title = new TextView(context);
        // A null versionName leaves only the prompt text, with no " V" suffix.
        title.setText("发现新版本" + (versionName == null ? "" : " V" + versionName));
        title.setTextColor(ContextCompat.getColor(context, R.color.color_151515));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setGravity(Gravity.CENTER);
        title.setPadding(dp(16), dp(20), dp(16), dp(10));
        root.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView content = new TextView(context);
        content.setText(description);
        content.setTextColor(ContextCompat.getColor(context, R.color.color_666666));
        content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        content.setLineSpacing(dp(4), 1f);
        // Release notes longer than twelve lines scroll inside the text view through the movement
        // method instead of stretching the dialog.
        content.setMaxLines(12);
        content.setMovementMethod(new ScrollingMovementMethod());
        content.setPadding(dp(20), 0, dp(20), dp(20));
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        View line = new View(context);
        line.setBackgroundColor(ContextCompat.getColor(context, R.color.color_EEEEEE));
        // One-pixel separator above the button row.
        root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        if (!force) {
            TextView cancel = newButton("以后再说", R.color.color_999999);
            // The listener is read at click time, so it may be set after the dialog is created.
            cancel.setOnClickListener(v -> {
                if (clickListenerInterface != null) {
                    clickListenerInterface.doCancel();
                }
            });
            // Zero width with weight 1 makes cancel and confirm share the row equally, with the
            // 1px divider between them.
            buttons.addView(cancel, new LinearLayout.LayoutParams(0, dp(48), 1));
            View divider = new View(context);
            divider.setBackgroundColor(ContextCompat.getColor(context, R.color.color_EEEEEE));
            buttons.addView(divider, new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        TextView confirm = newButton("立即更新", R.color.color_3789C2);
        confirm.setOnClickListener(v -> {
            if (clickListenerInterface != null) {
                clickListenerInterface.doConfirm();
            }
        });
        buttons.addView(confirm, new LinearLayout.LayoutParams(0, dp(48), 1));
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(root);

        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            // The transparent window background lets only the rounded white root background show.
            dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            // Dialog width is 80% of the screen width; a 1080 px screen gives 864.
            lp.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8);
            dialogWindow.setAttributes(lp);
        }
    }

    private TextView newButton(String text, int colorRes) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setTextColor(ContextCompat.getColor(context, colorRes));
        return button;
    }

    /**
     * Converts dp to pixels through Utils.dip2px using this dialog's context.
     */
    private int dp(int value) {
        return Utils.dip2px(context, value);
    }

    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    /**
     * Callbacks for the two buttons; doCancel can only fire when the dialog is not forced.
     */
    public interface ClickListenerInterface {
        void doConfirm();

        void doCancel();
    }
}
