/*
 * Shows a horizontally scrolling bar chart of history records grouped by day, week or month, with
 * a summary panel for the bar at the scroll position. The model builds the bars and a BarAdapter
 * holds them. Each scroll delta is added to a running total and passed to refreshData, which asks
 * the adapter for the current bar and writes its date, distance, duration, pace, heat and speed
 * into the text views. The three period buttons restyle themselves and rebuild the chart from
 * scratch. refreshData writes to views that initWidgets looks up, so initWidgets must run before
 * any refresh.
 */
package com.eldevik.library.history;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.eldevik.library.offlinemap.R;
import com.eldevik.library.sdk.utils.NumberUtils;
import com.eldevik.library.sdk.utils.TimeUtils;

import java.text.NumberFormat;
import java.util.List;

public class HistoryStatisticsActivity extends Activity implements View.OnClickListener {
    private NumberFormat singleDigitFormat;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private BarAdapter adapter;
    private HistoryStatisticsModel model;

    private TextView dayButton;
    private TextView weekButton;
    private TextView monthButton;
    private TextView selectedItemTimeTextView;
    private TextView selectedItemDistanceTextView;
    private TextView totalDurationTextView;
    private TextView averagePaceTextView;
    private TextView totalHeatTextView;
    private TextView averageSpeedTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.activity_history_statistics);
        model = new HistoryStatisticsModel();
        singleDigitFormat = NumberFormat.getInstance();
        singleDigitFormat.setMinimumFractionDigits(1);
        singleDigitFormat.setMaximumFractionDigits(1);
        initBarChart(HistoryStatisticsModel.DAY);
        initWidgets();
        refreshData(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Each branch highlights one button, dims the other two and rebuilds the chart with a new
     * adapter and scroll listener, so the running offset starts again at zero for the new
     * grouping.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dayButton) {
            select(dayButton);
            unselect(weekButton);
            unselect(monthButton);
            initBarChart(HistoryStatisticsModel.DAY);
        } else if (v.getId() == R.id.weekButton) {
            unselect(dayButton);
            select(weekButton);
            unselect(monthButton);
            initBarChart(HistoryStatisticsModel.WEEK);
        } else if (v.getId() == R.id.monthButton) {
            unselect(dayButton);
            unselect(weekButton);
            select(monthButton);
            initBarChart(HistoryStatisticsModel.MONTH);
        }
    }

    private void initWidgets() {
        dayButton = (TextView) findViewById(R.id.dayButton);
        dayButton.setOnClickListener(this);
        weekButton = (TextView) findViewById(R.id.weekButton);
        weekButton.setOnClickListener(this);
        monthButton = (TextView) findViewById(R.id.monthButton);
        monthButton.setOnClickListener(this);

        selectedItemTimeTextView = (TextView) findViewById(R.id.selectedItemTimeTextView);
        selectedItemTimeTextView.setText(getString(R.string.today));
        selectedItemDistanceTextView = (TextView) findViewById(R.id.selectedItemDistanceTextView);
        selectedItemDistanceTextView.setText(getString(R.string.initial_distance));
        totalDurationTextView = (TextView) findViewById(R.id.totalDurationTextView);
        averagePaceTextView = (TextView) findViewById(R.id.averagePaceTextView);
        totalHeatTextView = (TextView) findViewById(R.id.totalHeatTextView);
        averageSpeedTextView = (TextView) findViewById(R.id.averageSpeedTextView);

        TextView titleTextView = (TextView) this.findViewById(R.id.titleTextView);
        titleTextView.setText(this.getString(R.string.statistics));
        View back = this.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HistoryStatisticsActivity.this.finish();
            }
        });
    }

    /**
     * Builds a new layout manager and adapter on every call. setOnScrollListener replaces any
     * earlier listener, so only the newest offset counter reports.
     */
    private void initBarChart(int frequency) {
        List<HistoryStatisticsBar> barLengthList = model.generateBarLengthList(frequency);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        adapter = new BarAdapter(barLengthList);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        if (barLengthList.size() > 0) {
            recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
                // Running horizontal offset since this chart was built; dx is signed, so scrolling
                // back subtracts from it.
                int totalDx = 0;

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    totalDx += dx;
                    refreshData(totalDx);
                }
            });
            // Scrolls to the last bar, which is the latest period because the model sorts records
            // in ascending order; the scroll callbacks this produces refresh the panel.
            recyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
        }
    }

    private void refreshData(int dx) {
        // Returns when no chart exists yet or the chosen grouping has no bars, so the panel keeps
        // its initial texts.
        if (adapter == null || adapter.getBarList().size() == 0) {
            return;
        }

        adapter.setScrollPosition(dx);
        HistoryStatisticsBar bar = adapter.getCurrentBar();
        selectedItemTimeTextView.setText(bar.dateText);
        // Distance is divided by 1000 and shown with two decimals by the model, e.g. 5230 becomes
        // 5.23 followed by the km suffix.
        selectedItemDistanceTextView.setText(model.format(bar.distance/1000.0) + getString(R.string.km));
        totalDurationTextView.setText(TimeUtils.intToTime((int) bar.duration));
        averagePaceTextView.setText(TimeUtils.intToPace((int)bar.pace));
        // Heat is divided by 1000 and truncated toward zero, e.g. 152800 shows 152.
        totalHeatTextView.setText("" + (int) (bar.heat / 1000.0));
        double speed = 0.0d;
        // Treating pace as seconds per kilometre, speed is its inverse in km/h, e.g. pace 300
        // gives 1000 / 300 × 3.6 = 12.0. A zero pace is skipped to avoid dividing by zero, and the
        // panel then shows 0.0.
        if (bar.pace > 0) {
            speed = (1000.0 / (float) bar.pace) * 3.6;
        }
        averageSpeedTextView.setText("" + NumberUtils.singleDigitFormat.format(speed));
    }

    /**
     * Highlighted style: rounded drawable background with white text.
     */
    private void select(TextView button) {
        button.setBackgroundResource(R.drawable.barchart_button_round_corner_run);
        button.setTextColor(Color.parseColor("#ffffff"));
    }

    private void unselect(TextView button) {
        button.setBackgroundColor(Color.parseColor("#F5F5F5"));
        button.setTextColor(Color.parseColor("#02AA8A"));
    }
}
