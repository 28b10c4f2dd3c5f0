package com.vallenix.android.common.util;

import android.app.Activity;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import com.vallenix.android.common.R;

public class AnimUtils {

    /**
     * performViewInAnimation types: the counterparts of the view_out_top_down and view_out_alpha
     * exits.
     */
    private static final int VIEW_IN_BOTTOM_UP = 1;
    private static final int VIEW_IN_ALPHA = 3;

    /**
     * Called right after startActivity or finish, so it replaces that transition.
     */
    public static void activityWithoutAnim(Activity activity) {
        activity.overridePendingTransition(0, 0);
    }

    /**
     * The new screen slides up from the bottom over the one it covers, which stays in place.
     */
    public static void activityEnterAnimBottomUp(Activity activity) {
        activity.overridePendingTransition(R.anim.view_in_bottom_up, R.anim.activity_stay);
    }

    /**
     * The finishing screen slides down out of sight over the one it uncovers.
     */
    public static void activityExitAnimTopDown(Activity activity) {
        activity.overridePendingTransition(R.anim.activity_stay, R.anim.view_out_top_down);
    }

    /**
     * Animates a container as its content appears: 1 slides it up from the bottom, 3 fades it in.
     * Other types show it without animation.
     */
    public static void performViewInAnimation(ViewGroup container, int type) {
        if (type == VIEW_IN_BOTTOM_UP) {
            container.startAnimation(AnimationUtils.loadAnimation(container.getContext(), R.anim.view_in_bottom_up));
        } else if (type == VIEW_IN_ALPHA) {
            container.startAnimation(AnimationUtils.loadAnimation(container.getContext(), R.anim.view_in_alpha));
        }
    }
}
