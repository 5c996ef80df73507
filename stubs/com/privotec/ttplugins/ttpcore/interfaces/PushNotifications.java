package com.privotec.ttplugins.ttpcore.interfaces;

import android.os.Bundle;

/** Stand-in for the plug-in core, which loads this plug-in and hands this in. */
public interface PushNotifications {
    void processOnStart(Bundle bundle);
}
