/*
 * Stand-in for the analytics service's tracker: it logs each hit with android.util.Log and sends
 * nothing.
 */
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

public class GoogleAnalyticsTracker {

    private static final String TAG = "GoogleAnalyticsTracker";

    private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

    private String accountId;

    public static GoogleAnalyticsTracker getInstance() {
        return INSTANCE;
    }

    /**
     * Here dispatchPeriod and context are only logged or ignored, while the real tracker
     * dispatches stored hits every dispatchPeriod seconds.
     */
    public void start(String accountId, int dispatchPeriod, Context context) {
        this.accountId = accountId;
        Log.i(TAG, "start " + accountId + ", dispatch every " + dispatchPeriod + " s");
    }

    public void trackEvent(String category, String action, String label, int value) {
        Log.i(TAG, accountId + " event " + category + "/" + action + "/" + label + " " + value);
    }

    public void trackPageView(String page) {
        Log.i(TAG, accountId + " page view " + page);
    }

    public void stop() {
        Log.i(TAG, "stop " + accountId);
        accountId = null;
    }
}
