package com.eldevik.library.finish.activity;

import com.eldevik.library.offlinemap.R;

/**
 * Summary of a treadmill run (run file with user_run_model 1). Same extras and content as
 * FinishActivity, without the map: a treadmill run has no GPS track.
 */
public class TreadmillFinishActivity extends FinishActivity {

    @Override
    protected String getScreenTitle() {
        return getString(R.string.misc_finish_title_treadmill);
    }

    @Override
    protected boolean hasTrack() {
        return false;
    }
}
