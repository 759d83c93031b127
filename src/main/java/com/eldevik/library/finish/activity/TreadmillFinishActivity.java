package com.eldevik.library.finish.activity;

import com.eldevik.library.offlinemap.R;

/**
 * Summary of a treadmill run (run file with user_run_model 1). Same extras as FinishActivity.
 * A first, plain form: the outdoor summary under a treadmill title.
 */
public class TreadmillFinishActivity extends FinishActivity {

    @Override
    protected String getScreenTitle() {
        return getString(R.string.misc_finish_title_treadmill);
    }
}
