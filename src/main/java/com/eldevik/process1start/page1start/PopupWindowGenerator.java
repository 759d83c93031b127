/*
 * Builds and shows a full-screen popup for choosing between treadmill and outdoor running.
 * showModeSelectionPopupWindow stores the activity and callback, inflates the content, then wraps
 * it in a new PopupWindow anchored below the given view, so every call rebuilds both. The callback
 * is read for the current mode, whose image is drawn highlighted, and is told which image the user
 * taps. Tapping either image dismisses the popup before reporting the choice; tapping elsewhere on
 * the root layout only dismisses it.
 */
package com.eldevik.process1start.page1start;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.eldevik.runkansoon.R;

class PopupWindowGenerator {

    private View contentView;
    private Activity activity;
    private PopupWindow popupWindow;
    private ModeSelectionInterface callback;

    /**
     * set up two image views - treadmill & outdoor
     * @param parentActivity activity who selects the mode
     * @param popupCallback callback
     * @param view parent view
     */
    public void showModeSelectionPopupWindow(Activity parentActivity, ModeSelectionInterface popupCallback, View view) {
        activity = parentActivity;
        callback = popupCallback;
        // Must run before initPopupWindow, which wraps contentView; the click listeners set here
        // read popupWindow only later, once the window exists.
        initContentView();
        initPopupWindow();
        popupWindow.showAsDropDown(view);
    }

    private void setTreadmillImageView() {
        ImageView treadmillImageView = (ImageView) contentView.findViewById(R.id.treadmillImageView);

        // mode 1: treadmill
        if (callback.getCurrentMode() == StartActivity.MODE_TREADMILL ) {
            // Highlights treadmill when it is already the active mode; otherwise the layout's
            // default image stays.
            treadmillImageView.setBackgroundResource(R.drawable.start_treadmill_click);
        }

        treadmillImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed first so the popup is gone before the callback acts on the choice.
                popupWindow.dismiss();
                callback.onTreadmillModeSelected();
            }
        });
    }

    private void setOutdoorImageView() {
        ImageView outdoorImageView = (ImageView) contentView.findViewById(R.id.outdoorImageView);
        // mode 2: outdoor
        if (callback.getCurrentMode() == StartActivity.MODE_OUTDOOR) {
            // Highlights outdoor when it is already the active mode.
            outdoorImageView.setBackgroundResource(R.drawable.start_outdoor_click);
        }

        outdoorImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                callback.onOutdoorModeSelected();
            }
        });
    }

    /**
     * inflate the window content view
     */
    private void initContentView() {
        // With a null parent the root's XML layout params are dropped; the size comes from the
        // MATCH_PARENT values given to the PopupWindow.
        contentView = LayoutInflater.from(activity).inflate(R.layout.start_pop_window, null);

        contentView.findViewById(R.id.rootLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on the image views are consumed by their own listeners, so this fires only
                // for taps on the rest of the layout.
                popupWindow.dismiss();
            }
        });

        setTreadmillImageView();
        setOutdoorImageView();
    }

    /**
     * initialize the pop-up window
     */
    private void initPopupWindow() {
        //propertize the popup window
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Returning false leaves every touch to be handled by the content views as usual.
                return false;
            }
        });
        //set the drawable of popup window
        popupWindow.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.about_icon_background));
    }

    /**
     * getCurrentMode is compared with StartActivity.MODE_TREADMILL and StartActivity.MODE_OUTDOOR
     * to pick the highlighted image.
     */
    public interface ModeSelectionInterface {
        void onTreadmillModeSelected();
        void onOutdoorModeSelected();
        int getCurrentMode();
    }
}
