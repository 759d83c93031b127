package com.eldevik.library.event;

/**
 * Posted by SwipeHorizontalScrollView when it settles on a page: 1 = the training page (resume),
 * 2 = the pause page (pause).
 */
public class ScrollStopEvent {
    public final int state;

    public ScrollStopEvent(int state) {
        this.state = state;
    }
}
