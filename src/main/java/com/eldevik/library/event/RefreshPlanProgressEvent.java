package com.eldevik.library.event;

/**
 * Posted when the progress of the current plan changed (e.g. the plan was restarted), so that the
 * start page redraws its plan page.
 */
public class RefreshPlanProgressEvent {
}
