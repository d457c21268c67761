/*
 * Shows the authorization agreement layout with a back arrow that closes the screen; it keeps no
 * state and sends no result.
 */
package com.torreren.volunteer.activity;

import android.os.Bundle;

import com.torreren.volunteer.R;

/**
 * 授权协议界面
 */
public class GrantAuthorizationActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grant_authorization);
        findViewById(R.id.back_img).setOnClickListener(v -> finish());
    }
}
