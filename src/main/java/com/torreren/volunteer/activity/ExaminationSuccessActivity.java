/*
 * Shows a quiz result screen chosen by the "fall" extra. With the extra, the given score and one
 * fixed message are shown, and the button closes this screen. Without it, a score of 100 and
 * another message are shown, and the button opens MainActivity.
 */
package com.torreren.volunteer.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torreren.volunteer.MainActivity;
import com.torreren.volunteer.R;

public class ExaminationSuccessActivity extends Activity {

    private TextView text;
    private TextView score;
    private TextView successBtn;
    private ImageView backImg;

    private int fall = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_examination_success);
        uiInit();
    }

    private void uiInit() {
        text = (TextView) findViewById(R.id.text);
        score = (TextView) findViewById(R.id.score);
        successBtn = (TextView) findViewById(R.id.success_btn);

        // Tests the same "fall" extra as the text setup, so the button's action matches the shown
        // result.
        successBtn.setOnClickListener((view1) -> {
            if (getIntent().hasExtra("fall")){
                finish();
            }else{
                startActivity(new Intent(ExaminationSuccessActivity.this, MainActivity.class));
            }
        });

        if (getIntent().hasExtra("fall")) {
            // The score arrives as a string extra and is shown unchanged.
            String fall = getIntent().getStringExtra("fall");
            score.setText(fall);
            text.setText("\u60a8\u7684\u7b54\u6848\u6709\u8bef\uff0c\u8865\u8003\u5168\u5bf9\u540e\u624d\u80fd\u7533\u8bf7\u6210\u4e3a\u5fd7\u613f\u8005\u54e6~");
        } else {
            score.setText("100");
            text.setText("\u606d\u559c\u60a8\uff0c10\u9053\u8bd5\u9898\u5168\u90e8\u7b54\u5bf9\uff0c\u7533\u8bf7\u4fe1\u606f\u5df2\u63d0\u4ea4\uff0c\u8bf7\u7b49\u5f85\u653f\u5ba1\u7ed3\u679c");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Consuming back means the screen can only be left through the button; HOME
                // returns false, and other keys get default handling.
                return true;
            case KeyEvent.KEYCODE_HOME:
                return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
