/*
 * Builds the guide pages. It picks five drawable names according to whether the app's package name
 * contains "bike", inflates one page per name with that image as its background, and appends each
 * page to the list the caller passed in. Only the last page keeps its start button, which reports
 * to the callback. The list is never cleared, so a second call to init appends a second full set.
 */
package com.eldevik.library.login.guide;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.eldevik.library.offlinemap.R;
import com.eldevik.library.sdk.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class GuidePagerInitiator {

    private final GuidePagerAdapter.GuiderPagerInterface callback;
    /**
     * Owned by the caller; this class only appends to it, in page order.
     */
    private final List<View> pagerViews;

    private final Activity activity;
    private List<String> pics;
    private final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT);

    public GuidePagerInitiator(Activity activity, GuidePagerAdapter.GuiderPagerInterface callback,
                               List<View> pagerViews) {
        this.activity = activity;
        this.callback = callback;
        this.pagerViews = pagerViews;
    }

    public void init() {
        pics = initPics();
        // The index doubles as the page position, and addView uses it to tell whether a page is
        // the last one.
        for (int i = 0; i < pics.size(); i++) {
            addView(i);
        }
    }

    private ArrayList<String> initPics() {
        ArrayList<String> pics = new ArrayList<String>();
        if (FileUtils.getPackageName().contains("bike")) {
            pics.add("guide_viewpager_bike_1");
            pics.add("guide_viewpager_bike_2");
            pics.add("guide_viewpager_bike_3");
            pics.add("guide_viewpager_bike_4");
            pics.add("guide_viewpager_bike_5");
        } else {
            pics.add("guide_viewpager_run_1");
            pics.add("guide_viewpager_run_2");
            pics.add("guide_viewpager_run_3");
            pics.add("guide_viewpager_run_4");
            pics.add("guide_viewpager_run_5");
        }
        return pics;
    }

    private void addView(int position) {
        View view = activity.getLayoutInflater().inflate(R.layout.guide_viewpager_page, null);
        view.setLayoutParams(params);

        String imageName = pics.get(position);
        // getIdentifier returns 0 when no drawable matches. The package searched follows the same
        // "bike" check that initPics uses, so the names and the package stay paired.
        int imageResId = activity.getResources().getIdentifier(imageName, "drawable", "com.eldevik.runkansoon");
        if (FileUtils.getPackageName().contains("bike")) {
            imageResId = activity.getResources().getIdentifier(imageName, "drawable", "com.eldevik.bike");
        }
        view.setBackgroundResource(imageResId);

        Button startButton = (Button) view.findViewById(R.id.start);
        // With five names, positions 0 to 3 hide the button and position 4 wires it to the
        // callback.
        if (position < pics.size() - 1) {
            startButton.setVisibility(View.INVISIBLE);
        } else {
            startButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onViewPagerStartButtonClick();
                }
            });
        }
        pagerViews.add(view);
    }

}
