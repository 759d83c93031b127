package com.eldevik.runsdk.ui;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.eldevik.runsdk.R;

/**
 * The title bar of a secondary screen (layout runsdk_top_bar, included by the screen's layout):
 * a back arrow that closes the screen and a centred title.
 */
public class TopBar {
    private final TextView titleTextView;

    public TopBar(final Activity activity) {
        titleTextView = (TextView) activity.findViewById(R.id.topBarTitleTextView);
        View back = activity.findViewById(R.id.back);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.finish();
                }
            });
        }
    }

    public void setTitle(String title) {
        if (titleTextView != null) {
            titleTextView.setText(title);
        }
    }
}
