/*
 * Walks one push from delivery to tap under Robolectric, printing what the plug-in sends instead
 * of asserting it. Printing fakes for TTPUnityMessenger and Analytics go into the map the plug-in
 * is built from, together with a TTPAppInfo holding the activity and the life-cycle manager. The
 * push intent is handed to Firebase, and TTPMessagingService is started by hand and awaited. Two
 * starts follow.
 */
package com.privotec.ttplugins.tt_plugins_pushnotifications

import android.app.Activity
import android.content.Intent
import com.google.firebase.messaging.FcmBroadcastProcessor
import com.privotec.ttplugins.ttpcore.TTPAppLifeCycleMgr
import com.privotec.ttplugins.ttpcore.TTPServiceManager
import com.privotec.ttplugins.ttpcore.common.TTPAppInfo
import com.privotec.ttplugins.ttpcore.interfaces.Analytics
import com.privotec.ttplugins.ttpcore.interfaces.internal.TTPUnityMessenger
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** The start: plays the plug-in core, Unity and Play services' push delivery around the plug-in. */
@RunWith(RobolectricTestRunner::class)
class PushNotificationsExample {
    @Test
    fun run() {
        // Prints Robolectric's captured Log output, so plug-in and service logs appear beside the
        // printed calls.
        ShadowLog.stream = System.out
        // The core: its services, then the plug-in.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val lifeCycleMgr = TTPAppLifeCycleMgr()
        val serviceMap = TTPServiceManager.ServiceMap()
        serviceMap.put(TTPUnityMessenger::class.java, object : TTPUnityMessenger {
            override fun unitySendMessage(methodName: String, message: String) = println("Unity got $methodName: $message")
        })
        serviceMap.put(Analytics::class.java, object : Analytics {
            override fun logEvent(targets: Long, eventName: String, params: JSONObject?, timed: Boolean, immediate: Boolean) =
                println("Analytics got $eventName ($targets)")
        })
        serviceMap.put(TTPAppInfo::class.java, TTPAppInfo(activity))
        serviceMap.put(TTPAppLifeCycleMgr::class.java, lifeCycleMgr)
        // The object is dropped; only what its constructor does with the map carries into the
        // onStart calls below.
        TTPPushNotificationsImpl(serviceMap, null)

        // Play services deliver a push, and Android starts the messaging service.
        val push = Intent("com.google.android.c2dm.intent.RECEIVE")
            .putExtra("google.message_id", "example-1")
            .putExtra("gcm.notification.title", "The ward is full")
            .putExtra("gcm.notification.body", "Build a new ward")
            .putExtra("gcm.n.e", "1")
        FcmBroadcastProcessor(activity).process(push)
        // Robolectric does not run services started through a context, so this one is created and
        // started by hand.
        val service = Robolectric.buildService(TTPMessagingService::class.java).create().startCommand(0, 1).get()
        val end = System.currentTimeMillis() + 5000
        // Polls every 50 ms for the service to stop itself, giving up after 5 seconds.
        while (!shadowOf(service).isStoppedBySelf && System.currentTimeMillis() < end) Thread.sleep(50)

        // The player taps the notification, and then the game starts again.
        activity.intent = Intent().putExtras(push)
        // TTPPushNotificationsTest expects only the first of two starts with one push to report
        // it.
        lifeCycleMgr.onStart(push.extras)
        lifeCycleMgr.onStart(push.extras)
        Thread.sleep(3500) // the second start polls the intent three times and reports nothing
    }
}
