/*
 * Entry screen for changing the password, offering two routes: checking the old password or
 * recovering a forgotten one. Both open their screen for result under the same request code FINISH
 * (11). When either returns RESULT_OK, this screen also returns RESULT_OK and closes, so success
 * passes up the chain to whatever opened it.
 */
package com.torreren.volunteer.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torreren.volunteer.R;

public class ModifyPassWordActivity extends Activity implements View.OnClickListener {
    private Context context;
    private ImageView back_img;
    private TextView inputoldpassword;
    private TextView forgetpassword;
    private static final int FINISH = 11;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_modify_password);
        this.context = this;
        this.findviewByid();
    }

    private void findviewByid() {
        this.back_img = (ImageView) this.findViewById(R.id.back_img);
        this.inputoldpassword = (TextView) this.findViewById(R.id.inputoldpassword);
        this.forgetpassword = (TextView) this.findViewById(R.id.forgetpassword);
        this.inputoldpassword.setOnClickListener(this);
        this.forgetpassword.setOnClickListener(this);
        this.back_img.setOnClickListener(this);
    }


    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.back_img:
                this.finish();
                break;
            case R.id.inputoldpassword:
                final Intent checkoldintent = new Intent(this, CheckOldPassWordActivity.class);
                // Both routes share request code 11, so onActivityResult cannot tell which one
                // finished; it only reacts to a success from either.
                this.startActivityForResult(checkoldintent, FINISH);
                break;
            case R.id.forgetpassword:
                final Intent forgetintent = new Intent(this, ForgetOldPassWordActivity.class);
                this.startActivityForResult(forgetintent, FINISH);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {//响应每个Activity的请求码
            case FINISH:
                // Any other result, such as the user backing out of the sub-screen, leaves this
                // screen open so the other route can still be tried.
                if (resultCode == Activity.RESULT_OK) {
                    this.setResult(RESULT_OK);
                    this.finish();
                }
                break;
            default:
        }
    }

}
