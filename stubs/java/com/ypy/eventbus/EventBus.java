// Stand-in for com.ypy.eventbus.EventBus (a repackaged EventBus 2.x): hands every call on to the real
// de.greenrobot.event.EventBus 2.4.0 default bus.
package com.ypy.eventbus;

/**
 * Same calls as used by the app. Subscribers are found by greenrobot 2.4 by method name:
 * public onEvent(T) runs on the posting thread, onEventMainThread(T) on the main thread
 * (also onEventBackgroundThread / onEventAsync). Registering an object without such a method throws
 * de.greenrobot.event.EventBusException, as greenrobot does.
 */
public class EventBus {

    private static volatile EventBus defaultInstance;

    private final de.greenrobot.event.EventBus delegate;

    private EventBus(de.greenrobot.event.EventBus delegate) {
        this.delegate = delegate;
    }

    public static EventBus getDefault() {
        if (defaultInstance == null) {
            synchronized (EventBus.class) {
                if (defaultInstance == null) {
                    defaultInstance = new EventBus(de.greenrobot.event.EventBus.getDefault());
                }
            }
        }
        return defaultInstance;
    }

    public void register(Object subscriber) {
        delegate.register(subscriber);
    }

    public void unregister(Object subscriber) {
        delegate.unregister(subscriber);
    }

    public void post(Object event) {
        delegate.post(event);
    }
}
