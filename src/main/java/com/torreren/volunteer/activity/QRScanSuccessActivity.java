/*
 * Shows the text passed in the launching intent's "msg" extra and waits for the confirm view to be
 * tapped. The tap sends a broadcast with action "FrshQR" and then closes the screen.
 */
package com.torreren.volunteer.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torreren.volunteer.R;

public class QRScanSuccessActivity extends BaseActivity implements View.OnClickListener {
    private Context context;
    private String msg;
    private boolean flag;
    private int id;
    private TextView text,sure_btn;
    private ImageView back_img;
    private static final int FINISH = 11;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrscan_success);
        context = this;
        msg = getIntent().getStringExtra("msg");
        id = getIntent().getIntExtra("id",0);
        flag = getIntent().getBooleanExtra("flag",false);
        // Runs after setContentView, because the lookups in findviewByid need the inflated layout
        // and use the msg that was just read.
        findviewByid();
    }

    private void findviewByid() {

        text = (TextView) findViewById(R.id.text);
        sure_btn = (TextView) findViewById(R.id.sure_btn);
        sure_btn.setOnClickListener(this);
        text.setText(msg);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.sure_btn:
                Intent intent = new Intent();
                intent.setAction("FrshQR");
                // The broadcast goes out before finish(), so listeners hear of the confirmation as
                // this screen closes.
                sendBroadcast(intent);
                finish();

                break;
        }
    }
}
