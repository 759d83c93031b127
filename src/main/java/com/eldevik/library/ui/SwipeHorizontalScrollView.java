/*
 * Horizontal scroll view over two pages. After the finger lifts, it polls the scroll offset every
 * 5 ms through a Handler until two readings match, then snaps to the nearer page and posts a
 * ScrollStopEvent through EventBus. hasStopped limits this to one snap and one event per stop, and
 * onScrollChanged clears it whenever the view scrolls. graphWidth, 720 dp converted to pixels, is
 * the offset of the second page and sets the snap threshold.
 */
package com.eldevik.library.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.eldevik.library.event.ScrollStopEvent;
import com.eldevik.library.sdk.utils.ScreenUtils;
import com.ypy.eventbus.EventBus;

/**
 * 自定义的左右滑动的horizontal ScrollView,
 * 俩个页面 停止滑动时根据滚动位置自动回到左边或右边的页面
 * 在页面停止滑动的时候，通过EventBus通知页面是否到达第二页
 */
public class SwipeHorizontalScrollView extends HorizontalScrollView {


    //用于判断scrollView是否已经停止，防止多次更新数据
    private boolean hasStopped = false;
    private final int graphWidth;

    public SwipeHorizontalScrollView(Context context) {
        super(context);
        graphWidth = ScreenUtils.dip2px(context, 720);
    }

    public SwipeHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        graphWidth = ScreenUtils.dip2px(context, 720);
    }

    public SwipeHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        graphWidth = ScreenUtils.dip2px(context, 720);
    }

    /**
     * 判断用户是否已经stop滑动的handler
     */
    private final Handler scrollStopHandler = new Handler() {
        // Previous polled offset; it starts at 0 and is not reset between gestures.
        private int lastX = 0;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {

                // Equal offsets 5 ms apart mean scrolling has settled; otherwise another check is
                // queued and this reading saved.
                if (lastX == computeHorizontalScrollOffset()) {
                    onScrollStop();
                } else {
                    scrollStopHandler.sendMessageDelayed(scrollStopHandler.obtainMessage(1), 5);
                    lastX = computeHorizontalScrollOffset();
                }
            }
        }
    };


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean finishTouch = true;
        // The superclass still handles dragging and flinging; this method returns false on
        // ACTION_UP and true otherwise.
        super.onTouchEvent(event);
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP) {
            finishTouch = false;
            // Starts the polling loop once the finger lifts.
            scrollStopHandler.sendMessageDelayed(scrollStopHandler.obtainMessage(1), 5);
        }
        return finishTouch;
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Any scroll change re-arms onScrollStop for the next settled position.
        hasStopped = false;

    }

    /**
     * 通过调用此方法，可以将scrollView滚动到右边的第二个页面
     */
    public void swipeToEnd() {
        smoothScrollTo(graphWidth, 0);
    }

    /**
     * 通过调用此方法，可以讲scrollView滚动到右边的第二个页面======直接滚动到第二页面，没有滑动过程
     */
    public void scrollToEnd() {
        scrollTo(graphWidth, 0);
    }

    /**
     * 用户停止滑动后，根据滚动位置滚到左边或右边的页面，并发送scrollStop的eventBus消息，通知页面当前在哪一边
     */
    private void onScrollStop() {
        // Example: if graphWidth is 1440 px, the threshold is 620, so offset 600 returns to the
        // first page and 700 snaps to the second.
        if (!hasStopped) {
            hasStopped = true;
            // 滚动位置判断，阀值为半个图宽减100
            if (computeHorizontalScrollOffset() < graphWidth / 2 - 100) {
                // 返回第一页
                smoothScrollTo(0, 0);
                // Value 2 goes with returning to the first page; value 1 goes with the second page
                // below.
                EventBus.getDefault().post(new ScrollStopEvent(2));
            } else {
                // 显示第二页
                smoothScrollTo(graphWidth, 0);
                EventBus.getDefault().post(new ScrollStopEvent(1));
            }

        }
    }
}
