package com.eldevik.offlinemap1.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.widget.TextView;

import com.eldevik.library.offlinemap.R;

/**
 * Offline map screen (from the settings). A first, plain form: a title only; the city list,
 * downloads and downloaded list (layout activity_offlinemap of com.eldevik.offlinemap1.offlinemap.R)
 * come later.
 */
public class OfflineMapActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        TextView textView = new TextView(this);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(18);
        textView.setText(R.string.misc_offline_map);
        setContentView(textView);
    }
}
