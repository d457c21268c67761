/*
 * Shows the account screen, fills its phone field from the "user" preferences store on each
 * resume, and opens separate screens from its rows to change the phone number or password or to
 * cancel the account. The cancel screen is started for a result under FINISH. When that screen
 * reports RESULT_OK, this screen passes RESULT_OK on to its own caller and closes, so the
 * cancellation travels one more step back up the stack.
 */
package com.torreren.volunteer.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torreren.volunteer.R;
import com.torreren.volunteer.utils.SharedPreferencesUtils;

public class AccountIndexActivity extends Activity implements View.OnClickListener {
    /**
     * Request code for the cancel-account screen; onActivityResult reacts only to results that
     * carry it.
     */
    private static final int FINISH = 11;
    private Context context;
    private TextView phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_index);
        context = this;
        myFindViewById();
    }
    @Override
    protected void onResume() {
        super.onResume();

        // This is read in onResume rather than onCreate so that a number changed on the
        // modify-phone screen shows up when the user comes back here. The empty default leaves the
        // field blank when nothing is stored.
        phone.setText(SharedPreferencesUtils.getValue(context,"user","phone",""));
    }
    private void myFindViewById() {
        ImageView back = findViewById(R.id.back_img);
        RelativeLayout modify_phonenum = findViewById(R.id.modify_phonenum);
        RelativeLayout modify_pwd = findViewById(R.id.modify_pwd);
        RelativeLayout cancel_account = findViewById(R.id.cancel_account);

        phone = findViewById(R.id.phone);
        modify_phonenum.setOnClickListener(this);
        modify_pwd.setOnClickListener(this);
        back.setOnClickListener(this);
        cancel_account.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.back_img) {
            finish();
        } else if (i == R.id.modify_phonenum) {
            Intent intent = new Intent(AccountIndexActivity.this, ModifyPhoneNumActivity.class);
            startActivity(intent);

        } else if (i == R.id.modify_pwd){
            Intent intent = new Intent(AccountIndexActivity.this, ModifyPassWordActivity.class);
            startActivity(intent);
        }else if (i == R.id.cancel_account){
            Intent intent = new Intent(AccountIndexActivity.this, CancelAccountActivity.class);
            // Only this row waits for a result, because a completed cancellation must also close
            // this screen.
            startActivityForResult(intent,FINISH);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A different request code or a cancelled result leaves this screen open.
        if (requestCode == FINISH && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
