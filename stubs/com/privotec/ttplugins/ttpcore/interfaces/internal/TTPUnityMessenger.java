package com.privotec.ttplugins.ttpcore.interfaces.internal;

/** Stand-in for the plug-in core, which loads this plug-in and hands this in. */
public interface TTPUnityMessenger {
    void unitySendMessage(String methodName, String message);
}
