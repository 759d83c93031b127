/*
 * Shows the workout history list, made of month title rows and individual workout rows, and opens
 * a chosen workout's finish screen. getView fills each row from the HistoryItem list taken from
 * HistoryModel, and refreshData swaps in a newer list. A tap on a workout first looks for the
 * record file on local storage. If the file is missing, the record is downloaded and a progress
 * dialog is shown. The download callbacks post a message to UIHandler, which closes the dialog and
 * calls startActivity. That method reads the file and picks a treadmill or outdoor finish screen
 * from its run mode.
 */
package com.eldevik.library.history;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.eldevik.library.finish.activity.FinishActivity;
import com.eldevik.library.finish.activity.TreadmillFinishActivity;
import com.eldevik.library.offlinemap.R;
import com.eldevik.library.sdk.app.AppHolder;
import com.eldevik.library.sdk.utils.FileUtils;
import com.eldevik.library.sdk.utils.NumberUtils;
import com.eldevik.library.sdk.utils.ScreenUtils;
import com.eldevik.runsdk.sync.OssDownloadSync;
import com.ypy.eventbus.EventBus;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 历史记录Adapter
 */
class HistoryAdapter extends BaseAdapter implements OssDownloadSync.OssDownloadInterface {
    private final Context context;
    private final LayoutInflater layoutInflater;

    /**
     * Formats each workout's start time as a two-digit year, month and day joined by hyphens. The
     * instance is shared by every getView call.
     */
    private final SimpleDateFormat format = new SimpleDateFormat("yy-MM-dd", Locale.CHINA);

    /**
     * This field is static, so each new adapter replaces the handler for all instances. The
     * handler keeps only a weak reference to its adapter, so it does not keep that adapter alive.
     */
    private static UIHandler uiHandler;

    /**
     * Created only when a download starts. While it is showing, UIHandler accepts download
     * results; once it is gone, results are ignored.
     */
    private ProgressDialog progressDialog;

    private List<HistoryItem> historyDetailList;

    public HistoryAdapter(Context context, HistoryModel historyModel) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);

        uiHandler = new UIHandler(this);
        this.historyDetailList = historyModel.getHistoryDetailList();
    }

    /**
     * Takes the model's current list reference rather than a copy, then redraws every visible row.
     */
    public void refreshData(HistoryModel historyModel){
        this.historyDetailList = historyModel.getHistoryDetailList();
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return historyDetailList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Posts an event each time the first row is built, which happens on each layout pass that
        // reaches the top of the list.
        if (position == 0) {
            EventBus.getDefault().post(new HistoryAdapterRefreshFinishEvent());
        }

        final HistoryItem item = historyDetailList.get(position);
        // Title rows are inflated fresh on every call and get no tag. That lets workout rows
        // recognise and skip them when recycling views.
        if (item.type == HistoryItem.TITLE) {
            convertView = layoutInflater.inflate(R.layout.history_detail_title, parent, false);

            TextView titleTextView = (TextView)convertView.findViewById(R.id.titleTextView);
            TextView totalDistanceTextView = (TextView)convertView.findViewById(R.id.totalDistanceTextView);

            titleTextView.setText(item.date);
            // For a title, distance holds the month's summed distance. It is divided by 1000
            // before the km suffix is added. parseDouble throws on null, so every title must have
            // its distance set.
            totalDistanceTextView.setText(NumberUtils.doubleDigitFormat.format(
                    Double.parseDouble(item.distance) / 1000)
                    + AppHolder.getInstance().getString(R.string.km));
        } else {
            final ViewHolder viewHolder;

            // A recycled view with no tag is a title row, so a new workout layout is inflated
            // instead of casting a null tag.
            if (convertView == null || convertView.getTag() == null) {
                convertView = layoutInflater.inflate(R.layout.history_detail_item, parent, false);

                viewHolder = new ViewHolder();
                viewHolder.historyItemImageView = (ImageView) convertView.findViewById(R.id.historyItemImageView);
                viewHolder.distanceTextView = (TextView) convertView.findViewById(R.id.distanceTextView);
                viewHolder.calorieTextView = (TextView) convertView.findViewById(R.id.calorieTextView);
                viewHolder.durationTextView = (TextView) convertView.findViewById(R.id.durationTextView);
                viewHolder.timeTextView = (TextView) convertView.findViewById(R.id.timeTextView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.historyItemImageView.setBackgroundResource(item.imageIdentifier);
            DecimalFormat df = new DecimalFormat("0.00");
            // Distance is divided by 1000 and rounded to two places. For example, "5234" becomes
            // 5.234 and is shown as "5.23" plus the km suffix.
            viewHolder.distanceTextView.setText(df.format(Double.parseDouble(item.distance) / 1000)
                    + AppHolder.getInstance().getString(R.string.km));

            DecimalFormat df1 = new DecimalFormat("0.0");
            // Calorie is divided by 1000 and shown to one place. For example, 45600 is shown as
            // "45.6" plus the kcal suffix.
            viewHolder.calorieTextView.setText(df1.format(item.calorie / 1000.00)
                    + AppHolder.getInstance().getString(R.string.kcal));

            // Duration is a count of seconds. For example, 3725 gives 3725/3600 = 1 hour,
            // 3725/60%60 = 2 minutes and 3725%60 = 5 seconds, shown as 01:02:05.
            int duration = Integer.parseInt(item.duration);
            String durationStr = String.format(Locale.PRC,"%02d:%02d:%02d",
                    duration / 3600,
                    duration / 60 % 60,
                    duration % 60);
            viewHolder.durationTextView.setText(durationStr);

            // timeStamp is in seconds. Multiplying by 1000L makes the product a long, so it does
            // not overflow int, and gives the milliseconds that Date expects.
            viewHolder.timeTextView.setText(format.format(new Date(item.timeStamp * 1000L)));

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // A local copy is used if it exists; the server is asked for the record
                        // only when the file is empty or absent.
                        String content = FileUtils.readRunFile(item.fileName);
                        if (TextUtils.isEmpty(content)) {
                            // 从服务器下载数据
                            OssDownloadSync downloadSync = new OssDownloadSync(context, HistoryAdapter.this);
                            // fileName is the record id written as decimal digits, so it parses
                            // back to the id the download expects.
                            downloadSync.asyncDownloadRunningData(Integer.parseInt(item.fileName));

                            // The dialog is created after the download starts. UIHandler later
                            // checks that it is showing before it opens a screen.
                            progressDialog = new ProgressDialog(context);
                            progressDialog.setMessage(context.getString(R.string.downloading_please_wait));
                            progressDialog.show();
                        } else {
                            startActivity(item.fileName);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        return convertView;
    }

    @SuppressLint("ShowToast")
    private void startActivity(final String fileName){
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        showDrawingToast();

        // The Handler binds to the calling thread's looper. The file is read again inside the
        // runnable, so a download that failed still ends in the read-failure toast instead of an
        // empty screen.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                String fileContent = readRunFile(fileName);
                if (TextUtils.isEmpty(fileContent)) {
                    Toast.makeText(context, context.getString(R.string.read_file_failure), Toast.LENGTH_SHORT).show();
                } else {
                    int mode = getMode(fileContent);
                    Intent intent = generateIntent(mode, fileName);
                    context.startActivity(intent);
                }
            }
        }, 100);
    }

    /**
     * Turns null content and any exception into an empty string, so callers test only for
     * emptiness.
     */
    private String readRunFile(String fileName){
        String content =  "";
        try {
            content = FileUtils.readRunFile(fileName);
            if (TextUtils.isEmpty(content)) {
                content = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return content;
    }

    /**
     * Mode 1 opens the treadmill finish screen; any other value opens the general one. The extras
     * carry the record's file name and the source code 2.
     */
    private Intent generateIntent(int mode, String fileName){
        // 1 跑步机
        Intent intent;
        if (mode == 1) {
            intent = new Intent(context, TreadmillFinishActivity.class);
        }
        else {
            intent = new Intent(context, FinishActivity.class);
        }

        Bundle bundle = new Bundle();
        bundle.putString("fileName", fileName);

        // 跳转来源：2 历史记录
        bundle.putInt("from", 2);
        intent.putExtras(bundle);

        return intent;
    }

    /**
     * Returns 2 when the content is empty or invalid JSON, or when "user_run_model" is missing.
     * getInt throws in those cases, so the default survives.
     */
    private int getMode(String fileContent){
        int mode = 2;
        if (!TextUtils.isEmpty(fileContent)) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(fileContent);
                mode = jsonObject.getInt("user_run_model");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return mode;
    }

    private void showDrawingToast() {
        // Takes the standard toast view from a throwaway makeText toast, so setText has a message
        // view to fill. The toast sits at the bottom, 160 dp above the edge, converted to pixels.
        Toast toast = new Toast(context);
        Toast t = Toast.makeText(context, "", Toast.LENGTH_SHORT);
        View v = t.getView();
        toast.setView(v);
        toast.setText(context.getString(R.string.drawing_please_wait));
        toast.setGravity(Gravity.BOTTOM, 0, ScreenUtils.dip2px(context, 160));
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    @Override
    public void onAsyncDownloadRunningDataSuccess(int recordId) {
        // This callback may run off the main thread, so it passes the record id to UIHandler as
        // arg1 with what = 1.
        Message msg = new Message();
        msg.what = 1;
        msg.arg1 = recordId;
        uiHandler.sendMessage(msg);
    }

    @Override
    public void onAsyncDownloadRunningDataFailure(int recordId) {
        // Sends the same message as a success. The handler still calls startActivity, which shows
        // the read-failure toast if the file is still empty.
        Message msg = new Message();
        msg.what = 1;
        msg.arg1 = recordId;
        uiHandler.sendMessage(msg);
    }

    @Override
    public void onAsyncDownloadHeartRateSuccess() {

    }

    @Override
    public void onAsyncDownloadHeartRateFailure() {

    }

    private static class ViewHolder {
        ImageView historyItemImageView;
        TextView distanceTextView;
        TextView calorieTextView;
        TextView durationTextView;
        TextView timeTextView;
    }

    private static class UIHandler extends Handler {
        /**
         * A weak reference lets a replaced or discarded adapter be collected while a download is
         * still running.
         */
        private final WeakReference<HistoryAdapter> adapterWeakRef;

        public UIHandler(HistoryAdapter adapter) {
            adapterWeakRef = new WeakReference<>(adapter);
        }

        @Override
        public void handleMessage(Message msg) {
            HistoryAdapter adapter = adapterWeakRef.get();

            // A result that arrives after the dialog was dismissed, for example by cancelling, or at
            // a newer adapter that showed no dialog, is dropped, and no screen opens.
            if (adapter  == null || adapter.progressDialog == null || !adapter.progressDialog.isShowing()) {
                return;
            }

            switch (msg.what) {
                case 1:
                    adapter.progressDialog.dismiss();

                    // Turns the numeric id back into the same string that HistoryModel stores as
                    // fileName.
                    adapter.startActivity(msg.arg1 + "");
                    break;

                default:
                    break;
            }
        }
    }
}
