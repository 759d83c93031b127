/*
 * Wraps a BarChartView in a horizontal scroller so that each scroll position picks one bar, with
 * bars spaced BarChartView.barInterval pixels apart. Whenever the scroll offset moves into a new
 * bar slot, onScrollChanged posts a RefreshBarChartEvent on the default EventBus carrying that
 * bar's figures. After the finger lifts, a handler polls the offset every 5 ms until two readings
 * match, then onScrollStop selects the bar under the offset and smooth-scrolls to snap onto it.
 * setBarChartView must be called before any scrolling, since both paths read the chart's bar list.
 */
package com.eldevik.library.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.eldevik.library.event.RefreshBarChartEvent;
import com.ypy.eventbus.EventBus;

import java.lang.ref.WeakReference;

public class BarChartHorizontalScrollView extends HorizontalScrollView {
    private BarChartView barChartView;
    /**
     * 记录上一次滚动时的条形图位置偏移。
     */
    private int offset = 0;
    /**
     * 确保 onScrollStop() 在一次滚动停止后只被执行一次。
     */
    private boolean hasStopped = false;
    /**
     * Each view has its own handler, which polls that view's scroll offset.
     */
    private Handler scrollStopHandler;

    @SuppressLint("unused")
    public BarChartHorizontalScrollView(Context context) {
        super(context);
        initScrollStopHandler(this);
    }

    @SuppressLint("unused")
    public BarChartHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        initScrollStopHandler(this);
    }

    @SuppressLint("unused")
    public BarChartHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initScrollStopHandler(this);
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        super.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Releasing the finger starts the stop poll; the handler re-posts itself for as long
            // as a fling keeps moving the content. Returning true for every other action keeps the
            // rest of the gesture coming to this view.
            scrollStopHandler.sendMessageDelayed(scrollStopHandler.obtainMessage(1), 5);
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Index of the bar slot at the scroll offset, by integer division: with barInterval at 81
        // px, an offset of 170 px gives slot 2.
        int offset = computeHorizontalScrollOffset() / BarChartView.barInterval;

        // Only a change of slot posts an event, so scrolling within one slot sends nothing.
        if (offset != this.offset) {
            this.offset = offset;
            RefreshBarChartEvent refreshEvent = new RefreshBarChartEvent();
            // The field keeps the unclamped index; only the lookup is clamped to the last bar, so
            // index 12 on a 10-bar list reads bar 9.
            if (offset >= barChartView.getBarList().size()) {
                offset = barChartView.getBarList().size() - 1;
            }
            refreshEvent.interval = barChartView.getInterval();
            refreshEvent.date = barChartView.getBarList().get(offset).date;
            refreshEvent.heat = barChartView.getBarList().get(offset).heat;
            refreshEvent.distance = barChartView.getBarList().get(offset).distance;
            refreshEvent.duration = barChartView.getBarList().get(offset).duration;
            refreshEvent.heartRate = barChartView.getBarList().get(offset).heartRate;
            refreshEvent.pace = barChartView.getBarList().get(offset).pace;
            EventBus.getDefault().post(refreshEvent);
        }
        // Any movement re-arms onScrollStop, so the next stop is handled once again.
        hasStopped = false;
    }

    public void setBarChartView(BarChartView barChartView) {
        this.barChartView = barChartView;
    }

    /**
     * 每 5ms 检查一次滚动位置，位置不再变化时调用 onScrollStop()。
     */
    @SuppressLint("HandlerLeak")
    private void initScrollStopHandler(final BarChartHorizontalScrollView view) {
        scrollStopHandler = new Handler() {
            // Offset read at the previous poll, kept between gestures; a stop is declared when two
            // polls 5 ms apart read the same offset.
            private int lastX = 0;
            // The handler belongs to its own view, so a pending poll keeps that view only until it
            // runs, 5 ms later.
            private final WeakReference<BarChartHorizontalScrollView> weakReference =
                    new WeakReference<>(view);
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                BarChartHorizontalScrollView element = weakReference.get();
                if (element != null && msg.what == 1) {
                    if (lastX == element.computeHorizontalScrollOffset()) {
                        onScrollStop();
                    } else {
                        scrollStopHandler.sendMessageDelayed(scrollStopHandler.obtainMessage(1), 5);
                        lastX = element.computeHorizontalScrollOffset();
                    }
                }
            }
        };
    }

    public void scrollToEnd() {
        // Index of the last bar; an empty list gives -1, which clears the selection.
        int barNum = barChartView.getBarList().size() - 1;
        barChartView.setSelectedPosition(barNum);
        barChartView.invalidate();
        smoothScrollTo(barNum * BarChartView.barInterval, 0);
    }

    /**
     * Snaps to the bar in the current slot, or to the last bar when the offset lies past the list;
     * with no bars the selection becomes -1 and the scroll target is 0.
     */
    private void onScrollStop() {
        int barNum = computeHorizontalScrollOffset() / BarChartView.barInterval;
        // hasStopped stays true until onScrollChanged clears it, so further polls or a tap without
        // movement do not snap again.
        if (!hasStopped) {
            hasStopped = true;
            int barListSize = barChartView.getBarList().size();
            if (barNum < barListSize) {
                barChartView.setSelectedPosition(barNum);
                barChartView.invalidate();
                // Scrolling to barNum * barInterval stays inside the same slot, so onScrollChanged
                // posts no new event during the snap.
                smoothScrollTo(barNum * BarChartView.barInterval, 0);
            } else if (barListSize > 0) {
                barChartView.setSelectedPosition(barListSize - 1);
                barChartView.invalidate();
                smoothScrollTo((barListSize - 1) * BarChartView.barInterval, 0);
            } else {
                barChartView.setSelectedPosition(-1);
                barChartView.invalidate();
                smoothScrollTo(barListSize * BarChartView.barInterval, 0);
            }
        }
    }

}
