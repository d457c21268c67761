/*
 * Shows a full-screen guide pager on first launch and otherwise forwards straight to MainActivity.
 * The first-launch flag is stored under config/isfirstload and defaults to true, so a fresh
 * install sees the guide. Each image resource in imagRes gives one pager page and one indicator
 * dot. Page changes move the selected dot, and on the last page the dots are swapped for the start
 * button. Tapping start clears the flag, so later launches skip the guide.
 */
package com.torreren.volunteer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import androidx.viewpager.widget.ViewPager;

import com.torreren.volunteer.MainActivity;
import com.torreren.volunteer.R;
import com.torreren.volunteer.adapter.GuideViewPagerAdapter;
import com.torreren.volunteer.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导界面第一次启动进入
 */
public class GuideActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private int[] imagRes;
    private List<ImageView> mList;
    private ViewPager vp;
    private LinearLayout start;
    private LinearLayout llPoints;
    /**
     * Index of the dot last marked as selected, so onPageSelected can reset it when another page
     * is chosen.
     */
    private int prePosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        boolean isFirst = SharedPreferencesUtils.getValue(this,
                "config", "isfirstload", true);
        if (isFirst) {
            setContentView(R.layout.activity_guide);
            findViewById();
            initView();
        } else {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            // Finishing removes this activity from the back stack, so pressing Back in
            // MainActivity does not return here.
            finish();
        }

    }

    private void findViewById() {
        vp = (ViewPager) findViewById(R.id.vp);
        llPoints = (LinearLayout) findViewById(R.id.ll_point);
        start = (LinearLayout) findViewById(R.id.iv_start);
        start.setOnClickListener(this);
        vp.setOnPageChangeListener(this);
    }

    private void initView() {
        // Pages and dots are built from this array; with its single entry there is one page and
        // one dot.
        imagRes = new int[]{R.drawable.guide4};
        mList = new ArrayList<ImageView>();
        for (int i = 0; i < imagRes.length; i++) {
            ImageView imageView = new ImageView(this);
            int res = imagRes[i];
            imageView.setBackgroundResource(res);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            View point = new View(this);
            // Each dot is 18 by 18 pixels with a 6 pixel margin on its left and right.
            LayoutParams params = new LayoutParams(18, 18);
            params.leftMargin = 6;
            params.setMargins(6, 0, 6, 0);
            point.setLayoutParams(params);
            point.setBackgroundResource(R.drawable.dot_normal2);
            llPoints.addView(point);
            mList.add(imageView);
        }
        llPoints.getChildAt(0).setBackgroundResource(R.drawable.dot_selected);
        GuideViewPagerAdapter adapter = new GuideViewPagerAdapter(mList);
        vp.setAdapter(adapter);
        // Called by hand so the dots and the start button match page 0 before any swipe. With one
        // page, 0 is also the last page, so the start button shows and the dots are hidden.
        onPageSelected(0);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        llPoints.getChildAt(position).setBackgroundResource(R.drawable.dot_selected);
        llPoints.getChildAt(prePosition).setBackgroundResource(R.drawable.dot_normal2);
        prePosition = position;
        // The last page, index imagRes.length - 1, shows the start button in place of the dot row;
        // every other page shows the dots.
        if (position == imagRes.length - 1) {
            start.setVisibility(View.VISIBLE);
            llPoints.setVisibility(View.INVISIBLE);
        } else {
            start.setVisibility(View.INVISIBLE);
            llPoints.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_start) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            // Storing false here means the next launch takes the redirect branch in onCreate.
            SharedPreferencesUtils.putValue(GuideActivity.this,
                    "config", "isfirstload", false);
            finish();
        }
    }
}
