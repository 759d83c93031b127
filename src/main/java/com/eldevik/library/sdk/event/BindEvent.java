package com.eldevik.library.sdk.event;

/**
 * Posted on the default EventBus after the bound device changes (bound or unbound), so that
 * screens showing the bind state refresh themselves.
 */
public class BindEvent {

    public BindEvent() {
    }
}
