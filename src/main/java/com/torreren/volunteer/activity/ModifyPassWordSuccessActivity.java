/*
 * Shows a success screen with two exits: the confirm button finishes with RESULT_OK and the back
 * image finishes without setting a result.
 */
package com.torreren.volunteer.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torreren.volunteer.R;

public class ModifyPassWordSuccessActivity extends Activity implements View.OnClickListener {
    private Context context;
    private ImageView back_img;
    private TextView sure_btn;
    private static final int FINISH = 11;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_new_password_success);
        this.context = this;
        this.findviewByid();
    }

    private void findviewByid() {
        this.back_img = (ImageView) this.findViewById(R.id.back_img);
        this.back_img.setOnClickListener(this);
        this.sure_btn = (TextView) this.findViewById(R.id.sure_btn);
        this.sure_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.back_img:
                this.finish();
                break;
            case R.id.sure_btn:
                // The caller receives RESULT_OK only through this button; leaving by the back
                // image keeps the default cancelled result.
                this.setResult(RESULT_OK);
                this.finish();
                break;
            default:
                break;
        }
    }

}
