package com.eldevik.runkansoon;

import com.eldevik.library.history.HistoryActivity;
import com.eldevik.library.sdk.app.AppHolder;
import com.eldevik.library.sdk.http.sync.CookieRequest;
import com.eldevik.library.sync.GetCursorSync;
import com.eldevik.process1start.page1start.fragment.PlanFragment;

/**
 * History tab: also pulls the plan progress from the server when the history is synced.
 */
public class RunHistoryActivity extends HistoryActivity implements GetCursorSync.GetCursorInterface {

    @Override
    protected void syncGetCursor() {
        GetCursorSync getCursorSync = new GetCursorSync(this);
        CookieRequest request = getCursorSync.getGetCursorRequest();
        AppHolder.getInstance().getRequestQueue().add(request);
    }

    @Override
    public void onGetCursorFinished(int errorCode, String message) {
        if (errorCode == 0) {
            // New progress from the server: the plan page redraws on its next resume.
            PlanFragment.isRefreshingNeeded = true;
        }
    }
}
