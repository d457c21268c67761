/*
 * Pages a ViewPager through a caller-supplied array of ImageViews, using each view itself as the
 * page key that isViewFromObject matches by identity.
 */
package com.torreren.volunteer.adapter;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

/**
 * description: ViewPager 适配器<br>
 */
public class ImagePagerAdapter extends PagerAdapter {
    private ImageView[] image;

    public ImagePagerAdapter(ImageView[] image) {
        this.image = image;
        Log.i("Text", "" + image.length);
    }

    @Override
    public int getCount() {
        return image.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Removing the view first avoids the exception addView throws when the view still has a
        // parent from an earlier instantiation. Removing a view that is not a child does nothing.
        container.removeView(image[position]);
        container.addView(image[position]);
        return image[position];
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(image[position]);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
