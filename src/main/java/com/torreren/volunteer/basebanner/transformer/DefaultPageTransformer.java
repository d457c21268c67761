/*
 * Page transformer that overrides the invisible, left and right page handlers with empty bodies,
 * so these handlers change nothing on a page.
 */
package com.torreren.volunteer.basebanner.transformer;

import android.view.View;

/**
 * no 动画效果
 */
public class DefaultPageTransformer extends RuuByPayPageTransformer {
    @Override
    public void handleInvisiblePage(View page, float position) {

    }

    @Override
    public void handleLeftPage(View page, float position) {

    }

    @Override
    public void handleRightPage(View page, float position) {

    }
}
