/*
 * Turns two sentinel animation ids into alpha fades for fragment transitions.
 * applyTransitionAnimations registers the ids with a transaction, and a fragment's
 * onCreateAnimation passes the id back to createAnimation. Entering fades from 0 to 1 over 600 ms
 * after a 300 ms start offset, decelerating. Exiting fades from 1 to 0 over 300 ms, accelerating,
 * so the new fragment begins to appear as the old one vanishes. Any other id gives null.
 */
package com.velsanix.map.fragment;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.BaseInterpolator;
import android.view.animation.DecelerateInterpolator;

import androidx.fragment.app.FragmentTransaction;

public class FragmentAnimations {
    public static int exitAnimId = -65534;
    public static int enterAnimId = -65535;

    private FragmentAnimations() {

    }

    public static Animation createAnimation(int transit, boolean enter, int nextAnim) {
        AlphaAnimation animation = null;
        BaseInterpolator interpolator = null;
        if (nextAnim == enterAnimId) {
            animation = new AlphaAnimation(0.0f, 1.0f);
            animation.setDuration(600);
            animation.setStartOffset(300);
            animation.setFillAfter(false);
            interpolator = new DecelerateInterpolator();
        } else if (nextAnim == exitAnimId) {
            animation = new AlphaAnimation(1.0f, 0.0f);
            animation.setDuration(300);
            animation.setFillAfter(false);
            interpolator = new AccelerateInterpolator();
        }

        if (animation != null) {
            animation.setInterpolator(interpolator);
        }

        return animation;
    }

    public static void applyTransitionAnimations(FragmentTransaction trans) {
        trans.setCustomAnimations(enterAnimId, exitAnimId);
    }
}
