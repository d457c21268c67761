/*
 * Shows the agreement layout, and its back icon finishes the screen.
 */
package com.torreren.volunteer.activity;

import android.app.Activity;
import android.os.Bundle;

import com.torreren.volunteer.R;

public class AgreementActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_agreement);
        uiInit();
    }

    private void uiInit(){
        findViewById(R.id.back_img).setOnClickListener(v -> finish());
    }
}
