/*
 * Base screen for the training history list; subclasses supply syncGetCursor. It owns a
 * HistoryModel shared with the list adapter, and refreshes only when
 * BaseActivity.isHistoryRefreshingNeeded is set. In that case onResume starts a server record sync
 * and syncGetCursor when online, shows a progress dialog, reloads the model and the totals, and
 * clears the flag. Results come back through callbacks: HistoryModelRefreshFinishEvent rebinds the
 * list, HistoryAdapterRefreshFinishEvent closes the dialog, and onRecordSyncFinished reloads again
 * and starts the OSS upload. The activity is registered with EventBus from onCreate until
 * onDestroy.
 */
package com.eldevik.library.history;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldevik.library.offlinemap.R;
import com.eldevik.library.sdk.app.AppHolder;
import com.eldevik.library.sdk.app.AppLog;
import com.eldevik.library.sdk.data.RecordPackage;
import com.eldevik.library.sdk.http.sync.CookieRequest;
import com.eldevik.library.sdk.utils.NetworkUtils;
import com.eldevik.library.sync.RecordSync;
import com.eldevik.runsdk.activity.BaseActivity;
import com.eldevik.runsdk.activity.DoubleClickToExitActivity;
import com.eldevik.runsdk.sync.OssUploadSync;
import com.ypy.eventbus.EventBus;

import java.text.DecimalFormat;
import java.util.Locale;

@SuppressLint("unused")
public abstract class HistoryActivity extends DoubleClickToExitActivity implements RecordSync.RecordInterface, OssUploadSync.OssUploadInterface {
    private static final String TAG = "HistoryActivity";
    private TextView totalDistanceTextView;
    private TextView totalTrainingTimeTextView;
    private TextView totalCalorieTextView;
    private TextView dayCountTextView;

    private HistoryAdapter historyAdapter;

    private ProgressDialog renderingProgressDialog;

    private HistoryModel historyModel;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_history);
        // The model must exist before initViews, which hands it to the adapter, and before
        // setEmptyLayoutVisibility reads its list.
        historyModel = new HistoryModel();
        initViews();
        setEmptyLayoutVisibility();
        EventBus.getDefault().register(this);
    }

    private void initViews() {
        totalDistanceTextView = (TextView) findViewById(R.id.totalDistanceTextView);
        totalTrainingTimeTextView = (TextView) findViewById(R.id.totalTrainingTimeTextView);
        totalCalorieTextView = (TextView) findViewById(R.id.totalCalorieTextView);
        dayCountTextView = (TextView) findViewById(R.id.dayCountTextView);

        ImageView statisticsImageView = (ImageView) findViewById(R.id.statisticsImageView);
        statisticsImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HistoryActivity.this, HistoryStatisticsActivity.class);
                startActivity(intent);
            }
        });
        ListView listView = (ListView) findViewById(R.id.listView);
        historyAdapter = new HistoryAdapter(this, historyModel);
        listView.setAdapter(historyAdapter);
    }

    /**
     * Called from onResume only while a network connection is reported.
     */
    protected abstract void syncGetCursor();


    private void setEmptyLayoutVisibility() {
        RelativeLayout emptyHistoryLayout = (RelativeLayout) findViewById(R.id.no_history_layout);
        // The empty-history layout is shown only while the model's list is empty.
        if (historyModel.getHistoryDetailList().size() > 0) {
            emptyHistoryLayout.setVisibility(View.INVISIBLE);
        } else {
            emptyHistoryLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onStart() {
        // Set before super.onStart, so the value is already in place when the parent's onStart
        // runs.
        activityType = 2;
        super.onStart();

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (BaseActivity.isHistoryRefreshingNeeded) {
            if (NetworkUtils.isConnected(this)) {
                // Both syncs are skipped when offline; the local refresh below still runs.
                syncRecords();
                syncGetCursor();
            }
            // The dialog is created once and reused across resumes.
            if (renderingProgressDialog == null) {
                renderingProgressDialog = new ProgressDialog(this);
            }
            if (!renderingProgressDialog.isShowing()) {
                renderingProgressDialog.setMessage(getString(R.string.loading_history_data));
                renderingProgressDialog.show();
            }
            historyModel.refreshData();
            refreshTextViews();
            // Clearing the flag makes later resumes skip the refresh until something sets it
            // again.
            BaseActivity.isHistoryRefreshingNeeded = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (renderingProgressDialog != null) renderingProgressDialog.dismiss();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus delivers this on the main thread, so views can be touched directly. With an empty
     * list the dialog is closed here; otherwise it stays up until HistoryAdapterRefreshFinishEvent
     * arrives.
     */
    public void onEventMainThread(HistoryModelRefreshFinishEvent event) {
        setEmptyLayoutVisibility();
        historyAdapter.refreshData(historyModel);
        historyAdapter.notifyDataSetChanged();
        if (historyModel.getHistoryDetailList().size() == 0 && renderingProgressDialog != null) {
            renderingProgressDialog.dismiss();
        }
    }

    public void onEventMainThread(HistoryAdapterRefreshFinishEvent event) {
        if (renderingProgressDialog != null) renderingProgressDialog.dismiss();
    }

    private void syncRecords() {
        RecordSync recordSync = new RecordSync(this);
        CookieRequest request = recordSync.getSyncRecordPackageRequest();
        AppHolder.getInstance().getRequestQueue().add(request);
    }

    @Override
    public void onRecordSyncFinished(int result, String warnInfo) {
        // Reloads after the sync so that newly fetched records appear, then uploads, passing this
        // activity twice because it is also the OssUploadInterface that receives the results.
        historyModel.refreshData();
        refreshTextViews();
        //异步上传oss
        historyModel.uploadOssData(this, this);
    }

    private void refreshTextViews() {
        int totalDistance = RecordPackage.getTotalDistance();
        DecimalFormat df = new DecimalFormat("0.00");
        // Totals come from RecordPackage, not from historyModel; distance is divided by 1000 and
        // shown with two decimals, so 5000 gives 5.00.
        totalDistanceTextView.setText(df.format(totalDistance / 1000.0) + "");

        int trainingTime = RecordPackage.getTotalTrainingTime();
        // Seconds become hh:mm:ss, so 3725 gives 01:02:05; hours are not wrapped at 24.
        String timeStr = String.format(Locale.PRC, "%02d:%02d:%02d",
                trainingTime / 3600, (trainingTime / 60) % 60, trainingTime % 60);
        totalTrainingTimeTextView.setText(timeStr);
        DecimalFormat df2 = new DecimalFormat("0.0");
        // The calorie total is divided by 1000 and shown with one decimal, so 25600 gives 25.6.
        totalCalorieTextView.setText(df2.format(RecordPackage.getTotalCalorie() / 1000.0) + "");
        dayCountTextView.setText(RecordPackage.getDayCount() + "");
    }

    @Override
    public void onAsyncUploadSuccess(int recordId) {
        // Upload results are only logged.
        AppLog.i(TAG, "onAsyncUploadSuccess");

    }

    @Override
    public void onAsyncUploadFailure(int recordId) {
        AppLog.i(TAG, "onAsyncUploadFailure");
        //不处理
    }
}
