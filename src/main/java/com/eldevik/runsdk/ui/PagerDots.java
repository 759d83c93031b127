package com.eldevik.runsdk.ui;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.eldevik.runsdk.R;

/**
 * The row of dots under a pager. The activity's layout includes @layout/runsdk_pager_dots; this
 * fills its container with one dot per page and marks the current one.
 */
public class PagerDots {
    private final LinearLayout container;
    private final ImageView[] dots;
    private int currentIndex = 0;

    public PagerDots(Activity activity, int count) {
        container = (LinearLayout) activity.findViewById(R.id.pagerDotsLayout);
        dots = new ImageView[Math.max(count, 0)];
        if (container == null) {
            return;
        }
        container.removeAllViews();

        float density = activity.getResources().getDisplayMetrics().density;
        int size = (int) (8 * density + 0.5f);
        int margin = (int) (4 * density + 0.5f);
        for (int i = 0; i < dots.length; i++) {
            ImageView dot = new ImageView(activity);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(margin, 0, margin, 0);
            dot.setLayoutParams(params);
            dot.setImageResource(i == 0 ? R.drawable.runsdk_dot_selected : R.drawable.runsdk_dot_normal);
            container.addView(dot);
            dots[i] = dot;
        }
    }

    /**
     * Marks the dot at the given position; out of range positions are ignored.
     */
    public void setCurrentDot(int position) {
        if (position < 0 || position >= dots.length || dots[position] == null) {
            return;
        }
        if (currentIndex >= 0 && currentIndex < dots.length && dots[currentIndex] != null) {
            dots[currentIndex].setImageResource(R.drawable.runsdk_dot_normal);
        }
        dots[position].setImageResource(R.drawable.runsdk_dot_selected);
        currentIndex = position;
    }

    public void setVisibility(int visibility) {
        if (container != null) {
            container.setVisibility(visibility);
        }
    }
}
