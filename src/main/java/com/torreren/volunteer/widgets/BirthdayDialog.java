/*
 * Shows a birthday popup whose image depends on the gender code passed in, with a delete icon that
 * closes it.
 */
package com.torreren.volunteer.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;

import com.torreren.volunteer.R;

public class BirthdayDialog extends Dialog {

    int gender;
    public BirthdayDialog(Context context, int gender) {
        super(context, R.style.Translucent_NoTitle);
        this.gender = gender;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_birthday);
        
        ImageView birthdayImage = (ImageView)findViewById(R.id.birthdayImg);
        // 1 表示男性
        if (gender == 1) {
        	birthdayImage.setImageResource(R.drawable.birthday_boy);
        } else {
        	birthdayImage.setImageResource(R.drawable.birthday_girl);
        }

        ImageView imageView = (ImageView)findViewById(R.id.popup_image_delete);
        // The icon only dismisses; nothing is reported back to the caller.
        imageView.setOnClickListener( (v) -> {
                dismiss();
            }
        );
    }
}
