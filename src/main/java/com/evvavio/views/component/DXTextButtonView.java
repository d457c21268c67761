/*
 * Builds a single-line text button: an inner container with a rounded background, padding and its
 * own alpha holds an ellipsized label, and clicks on that container go to a
 * TextButtonClickListener built with this view. initLayout reads backgroundColor, alpha and
 * textColor once, so they must be set before it runs.
 */
package com.evvavio.views.component;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velsanix.foundation.utils.UiUtils;

public class DXTextButtonView extends RelativeLayout{
    protected ActionCallback listener;

    TextView label;

    protected int normalId = 251789314;
    protected int selectedId = 251789315;
    protected int labelId = 251789316;


    protected float alpha = 0.8f;
    protected int backgroundColor = UiUtils.colorWhiteGray;
    protected int textColor = UiUtils.colorDarkText;


    public DXTextButtonView(Context con) {
        super(con);

        initLayout();
    }

    public void initLayout() {
        Context con = getContext();

        int sidePadding = UiUtils.dpToPx(5);
        int smallPadding = UiUtils.dpToPx(2);

        RelativeLayout container = new RelativeLayout(con);
        container.setGravity(Gravity.CENTER);
        container.setPadding(sidePadding, 0, sidePadding, 0);
        container.setAlpha(alpha);
        // Corner radius is 9 dp; the colour is read only here, so setButtonColor stores a value
        // that takes effect only if this line runs again.
        Drawable bk = UiUtils.createRoundedBackground(backgroundColor, (float) UiUtils.dpToPx(9));
        container.setBackground(bk);

        label = new TextView(con);
        label.setId(labelId);
        label.setText("");
        label.setSingleLine(true);
        label.setEllipsize(TextUtils.TruncateAt.END);
        label.setTextSize(16);
        label.setTextColor(textColor);

        LayoutParams labelParam = UiUtils.createRelativeLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The left margin is twice sidePadding, 10 dp, while the other three sides get 5 dp.
        labelParam.setMargins(sidePadding * 2, sidePadding, sidePadding, sidePadding);
        container.addView(label, labelParam);

        container.setOnClickListener(new TextButtonClickListener(this));

        addView(container);
    }

    public void setButtonColor(int color) {
        backgroundColor = color;
    }

    /**
     * Field initializers have already run, so these assignments replace the defaults before
     * initLayout reads them.
     */
    public DXTextButtonView(Context con, int color, float alpha1, int textColor) {
        super(con);
        backgroundColor = color;
        alpha = alpha1;
        this.textColor = textColor;
        initLayout();
    }

    public void setListener(ActionCallback listener) {
        this.listener = listener;
    }


    public void setText(String text) {
        label.setText(text);
    }

    public String getText() {
        return label.getText().toString();
    }

    /**
     * The stored alpha only feeds the container in initLayout; this call fades the whole view, so
     * the two multiply, e.g. container 0.8 times view 0.5 shows at 0.4.
     */
    @Override
    public void setAlpha(float alpha) {
        this.alpha = alpha;
        super.setAlpha(alpha);
    }

}
