/*
 * Checks push handling against recording fakes under Robolectric. deliver feeds a push straight
 * into the service's handleIntent and returns its extras, which later serve as the onStart bundle.
 * startPlugin builds the plug-in on a fresh service map and returns the life-cycle manager that
 * drives it. Calls to both fakes land, in order, in one list that is compared whole.
 */
package com.privotec.ttplugins.tt_plugins_pushnotifications

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.privotec.ttplugins.ttpcore.TTPAppLifeCycleMgr
import com.privotec.ttplugins.ttpcore.TTPServiceManager
import com.privotec.ttplugins.ttpcore.common.TTPAppInfo
import com.privotec.ttplugins.ttpcore.interfaces.Analytics
import com.privotec.ttplugins.ttpcore.interfaces.internal.TTPUnityMessenger
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class TTPPushNotificationsTest {
    /**
     * Never started; deliver calls handleIntent on the test thread, so each push is handled before
     * deliver returns.
     */
    private val service = Robolectric.buildService(TTPMessagingService::class.java).create().get()
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * Holds messenger calls as "method:message" and Analytics events as "event:targets", so one
     * list shows their order.
     */
    private val received = mutableListOf<String>()

    private fun deliver(messageId: String, title: String?): Bundle {
        val push = Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("google.message_id", messageId)
            .putExtra("gcm.notification.title", title).putExtra("gcm.n.e", "1")
        service.handleIntent(push)
        return push.extras!!
    }

    private fun startPlugin(withAnalytics: Boolean = true): TTPAppLifeCycleMgr {
        val serviceMap = TTPServiceManager.ServiceMap()
        serviceMap.put(TTPUnityMessenger::class.java, object : TTPUnityMessenger {
            override fun unitySendMessage(methodName: String, message: String) { received += "$methodName:$message" }
        })
        // The stub map then gives null for Analytics; the second half of
        // startFromTappedPushReportsItOnce expects no event.
        if (withAnalytics) serviceMap.put(Analytics::class.java, object : Analytics {
            override fun logEvent(targets: Long, eventName: String, params: JSONObject?, timed: Boolean, immediate: Boolean) {
                received += "$eventName:$targets"
            }
        })
        serviceMap.put(TTPAppInfo::class.java, TTPAppInfo(activity))
        val lifeCycleMgr = TTPAppLifeCycleMgr()
        serviceMap.put(TTPAppLifeCycleMgr::class.java, lifeCycleMgr)
        TTPPushNotificationsImpl(serviceMap, null)
        return lifeCycleMgr
    }

    @Test
    fun pushTitleIsStoredUnderItsMessageIdAndHandedOutOnce() {
        deliver("store-1", "Title one")
        deliver("store-2", null)
        // Handed out once: store-1 gives null the second time, and store-2, delivered without a
        // title, gives null.
        assertEquals("Title one", TTPMessagingService.getTitleAndRemove("store-1"))
        assertNull(TTPMessagingService.getTitleAndRemove("store-1"))
        assertNull(TTPMessagingService.getTitleAndRemove("store-2"))
    }

    @Test
    fun newTokenIsLogged() {
        service.handleIntent(Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "token-1"))
        // Logged under the service's tag as "onNewToken:", a line break, then the token; the
        // filter keeps only such lines.
        assertEquals(listOf("onNewToken:\ntoken-1"), ShadowLog.getLogsForTag("TTPMessagingService").map { it.msg }
            .filter { it.startsWith("onNewToken") })
    }

    @Test
    fun startFromTappedPushReportsItOnce() {
        val lifeCycleMgr = startPlugin()
        val push = deliver("tap-1", "Come back")
        lifeCycleMgr.onStart(push)
        lifeCycleMgr.onStart(push)
        // tap-2 was never delivered, so no title is stored and the report falls back to "Unknown
        // Title".
        lifeCycleMgr.onStart(Bundle().apply { putString("google.message_id", "tap-2") })
        assertEquals(listOf("OnPushNotificationUsed:Come back", "ttpPushNotificationEntry:4",
            "OnPushNotificationUsed:Unknown Title", "ttpPushNotificationEntry:4"), received)

        received.clear()
        startPlugin(withAnalytics = false).onStart(deliver("tap-3", "No analytics"))
        assertEquals(listOf("OnPushNotificationUsed:No analytics"), received)
    }

    @Test
    fun startWithoutNewMessageIdPollsTheActivityIntent() {
        val lifeCycleMgr = startPlugin()
        // With no message id to report, the plug-in checks the activity intent on a timer; 4300 ms
        // leaves room for all three checks.
        lifeCycleMgr.onStart(null)
        Thread.sleep(4300)
        // Timers of earlier tests may log beside this one, so the checks seen are compared as a set.
        assertEquals(setOf("1/3", "2/3", "3/3"), ShadowLog.getLogsForTag("TTPPushNotifications")
            .map { it.msg.substringAfter("Timer check #", "") }.filter { it.isNotEmpty() }.toSet())
        assertEquals(listOf<String>(), received)

        // With a delivered push now in the activity intent, a check is expected to report it
        // within 1500 ms.
        activity.intent = Intent().putExtras(deliver("poll-1", "Polled"))
        lifeCycleMgr.onStart(null)
        Thread.sleep(1500)
        assertEquals(listOf("OnPushNotificationUsed:Polled", "ttpPushNotificationEntry:4"), received)
    }
}
