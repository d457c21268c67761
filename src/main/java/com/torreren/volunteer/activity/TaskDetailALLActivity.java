/*
 * Shows a title and body text passed as the "title" and "text" intent extras in two text views,
 * with a back image that closes the screen.
 */
package com.torreren.volunteer.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torreren.volunteer.R;

public class TaskDetailALLActivity extends BaseActivity implements View.OnClickListener {
    private Context context;
    private String title;
    private ImageView back_img;
    private TextView name;
    private TextView content;
    private String text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_taskdetailall);
        context = this;
        // A missing extra gives null, and TextView.setText shows null as empty text.
        title = getIntent().getStringExtra("title");
        text = getIntent().getStringExtra("text");

        findviewByid();

    }


    @Override
    protected void onResume() {
        super.onResume();
    }


    private void findviewByid() {
        back_img = (ImageView) findViewById(R.id.back_img);
        back_img.setOnClickListener(this);
        name = (TextView) findViewById(R.id.name);
        content = (TextView) findViewById(R.id.content);


        name.setText(title);
        content.setText(text);

    }


    @Override
    public void onClick(View v) {
        // The back image is the only view that uses this listener, so every other id is ignored.
        if (v.getId() == R.id.back_img) {
            finish();
        }
    }

}
