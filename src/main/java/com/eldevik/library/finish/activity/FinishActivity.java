package com.eldevik.library.finish.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.eldevik.library.finish.model.FinishActivityModel;
import com.eldevik.library.offlinemap.R;
import com.eldevik.library.sdk.utils.FileUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Summary of an outdoor run. Extras: "fileName" (run file name = start time in epoch seconds) and
 * "from" (1 = right after the run, 2 = from the history list).
 * A first, plain form: it shows distance, duration and calories of the run file.
 */
public class FinishActivity extends Activity {

    public static final String EXTRA_FILE_NAME = "fileName";
    public static final String EXTRA_FROM = "from";

    /** The run loaded from its file; null when it could not be read. */
    protected FinishActivityModel model;
    protected String fileName;
    protected int from;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.finish_activity);

        fileName = getIntent().getStringExtra(EXTRA_FILE_NAME);
        from = getIntent().getIntExtra(EXTRA_FROM, 1);
        model = loadModel(fileName);

        ((TextView) findViewById(R.id.finishTitleTextView)).setText(getScreenTitle());
        findViewById(R.id.finishDoneButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        if (model == null) {
            Toast.makeText(this, getString(R.string.read_file_failure), Toast.LENGTH_SHORT).show();
        } else {
            showSummary(model);
        }
    }

    /** Title over the summary. */
    protected String getScreenTitle() {
        return getString(R.string.misc_finish_title_outdoor);
    }

    protected void showSummary(FinishActivityModel model) {
        ((TextView) findViewById(R.id.finishPlanNameTextView)).setText(model.getPlanName());
        if (model.getStartTime() > 0) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
            ((TextView) findViewById(R.id.finishStartTimeTextView))
                    .setText(format.format(new Date(model.getStartTime() * 1000L)));
        }
        ((TextView) findViewById(R.id.finishDistanceTextView))
                .setText(String.format(Locale.US, "%.2f", model.getTotalDistance() / 1000.0));
        ((TextView) findViewById(R.id.finishDurationTextView)).setText(formatDuration(model.getTotalTime()));
        ((TextView) findViewById(R.id.finishCalorieTextView)).setText("" + model.getTotalCalorie() / 1000);
    }

    /** 3725 s gives "01:02:05". */
    static String formatDuration(int seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    private static FinishActivityModel loadModel(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }
        try {
            String content = FileUtils.readRunFile(fileName);
            if (TextUtils.isEmpty(content)) {
                return null;
            }
            return FinishActivityModel.fromJson(content);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
