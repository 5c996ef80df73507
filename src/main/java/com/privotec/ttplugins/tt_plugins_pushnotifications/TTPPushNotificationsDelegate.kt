/*
 * Passes the title of a push notification the user opened to Unity as an "OnPushNotificationUsed"
 * message through the injected messenger.
 */
package com.privotec.ttplugins.tt_plugins_pushnotifications

import android.util.Log

import com.privotec.ttplugins.ttpcore.interfaces.internal.TTPUnityMessenger

class TTPPushNotificationsDelegate(private val unityMessenger: TTPUnityMessenger) {
    companion object {
        private const val TAG = "TTPPushNotificationsDelegate"
    }

    fun onPushNotificationUsed(title: String) {
        Log.d(TAG, "onPushNotificationUsed:${title}")
        unityMessenger.unitySendMessage("OnPushNotificationUsed", title)
    }
}
