package com.privotec.ttplugins.ttpcore.interfaces.delegates;

import android.os.Bundle;

/** Stand-in for the plug-in core, which loads this plug-in and hands this in. */
public abstract class AppLifeCycleOptionalListener {
    public void onStart(Bundle bundle) {
    }
}
