// Stand-in for the maker's JS bridge SDK: one call's context, the page's activity and its answer.
package com.bytedance.sdk.bridge.model;

import android.app.Activity;

public final class d {
    private final Activity activity;
    private b result;

    public d(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public void callback(b result) {
        this.result = result;
    }

    public b getResult() {
        return result;
    }
}
