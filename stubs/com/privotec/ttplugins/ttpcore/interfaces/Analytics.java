package com.privotec.ttplugins.ttpcore.interfaces;

import org.json.JSONObject;

/** Stand-in for the plug-in core, which loads this plug-in and hands this in. */
public interface Analytics {
    void logEvent(long targets, String eventName, JSONObject params, boolean timed, boolean immediate);
}
