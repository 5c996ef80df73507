package com.privotec.ttplugins.ttpcore.common;

import android.app.Activity;

/** Stand-in for the plug-in core, which loads this plug-in and hands this in. */
public class TTPAppInfo {
    private final Activity activity;

    public TTPAppInfo(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }
}
