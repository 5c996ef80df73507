package com.privotec.ttplugins.ttpcore;

import android.os.Bundle;

import com.privotec.ttplugins.ttpcore.interfaces.delegates.AppLifeCycleOptionalListener;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the plug-in core, which loads this plug-in and hands this in. */
public class TTPAppLifeCycleMgr {
    private final List<AppLifeCycleOptionalListener> listeners = new ArrayList<>();

    public void register(AppLifeCycleOptionalListener listener) {
        listeners.add(listener);
    }

    public void onStart(Bundle bundle) {
        for (AppLifeCycleOptionalListener listener : listeners) {
            listener.onStart(bundle);
        }
    }
}
