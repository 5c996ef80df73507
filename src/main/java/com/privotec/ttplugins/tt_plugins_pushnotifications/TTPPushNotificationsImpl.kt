/*
 * Detects app starts caused by a push notification and reports each message ID once: the title
 * goes to Unity through the delegate, and an analytics event is logged. On every lifecycle onStart
 * the start bundle is checked first. If it holds no new message ID, a timer rechecks the current
 * activity intent's extras once a second, up to maxChecks times. processOnStart and the timer
 * ticks lock this instance, which guards lastDeliveredMessageId, checkTimer and checkCount. Titles
 * are claimed from TTPMessagingService's map by message ID.
 */
package com.privotec.ttplugins.tt_plugins_pushnotifications

import android.os.Bundle
import android.util.Log

import com.privotec.ttplugins.ttpcore.TTPAppLifeCycleMgr
import com.privotec.ttplugins.ttpcore.TTPServiceManager
import com.privotec.ttplugins.ttpcore.common.TTPAppInfo
import com.privotec.ttplugins.ttpcore.interfaces.Analytics
import com.privotec.ttplugins.ttpcore.interfaces.PushNotifications
import com.privotec.ttplugins.ttpcore.interfaces.delegates.AppLifeCycleOptionalListener
import com.privotec.ttplugins.ttpcore.interfaces.internal.TTPUnityMessenger

import java.util.Timer
import java.util.TimerTask

import org.json.JSONObject

class TTPPushNotificationsImpl(serviceMap: TTPServiceManager.ServiceMap, globalConfig: JSONObject?): PushNotifications {
    companion object {
        private const val TAG = "TTPPushNotifications"
    }

    /**
     * When no Analytics service is registered, the entry event is simply skipped.
     */
    private val analytics: Analytics? = serviceMap.getService(Analytics::class.java)
    private val pushNotificationsDelegate: TTPPushNotificationsDelegate
    /**
     * Empty until the first notification. A bundle whose ID equals this value counts as already
     * handled, so the same intent seen again by onStart or a tick is not reported twice.
     */
    private var lastDeliveredMessageId: String = ""
    private var checkTimer: Timer? = null
    private var checkCount: Int = 0
    /**
     * With a 1000 ms delay and period, ticks run about 1, 2 and 3 seconds after the timer starts.
     */
    private val maxChecks: Int = 3
    private val appInfo: TTPAppInfo

    init {
        val unityMessenger = serviceMap.getService(TTPUnityMessenger::class.java)
        pushNotificationsDelegate = TTPPushNotificationsDelegate(unityMessenger)
        appInfo = serviceMap.getService(TTPAppInfo::class.java)
        val lifeCycleMgr = serviceMap.getService(TTPAppLifeCycleMgr::class.java)
        // processOnStart runs after the base onStart for every start the lifecycle manager
        // reports.
        lifeCycleMgr.register(object : AppLifeCycleOptionalListener() {
            override fun onStart(bundle: Bundle?) {
                Log.d(TAG, "onStart: bundle=$bundle")
                super.onStart(bundle)
                processOnStart(bundle)
            }
        })
    }

    @Synchronized
    override fun processOnStart(bundle: Bundle?) {
        Log.d(TAG, "processOnStart: bundle=$bundle")
        // A hit on the start bundle ends handling; otherwise the activity intent is polled
        // instead.
        if (!tryProcessNotificationFromBundle(bundle)) {
            startNotificationCheckTimer()
        }
    }

    private fun tryProcessNotificationFromBundle(bundle: Bundle?): Boolean {
        bundle?.let { extras ->
            if (extras.containsKey("google.message_id") &&
                extras.getString("google.message_id") != lastDeliveredMessageId) {
                
                lastDeliveredMessageId = extras.getString("google.message_id") ?: ""
                // The title is null if the messaging service stored none for this ID or it was
                // already claimed.
                handlePushNotificationUsed(TTPMessagingService.getTitleAndRemove(lastDeliveredMessageId))
                Log.d(TAG, "tryProcessNotificationFromBundle: Processed notification with messageId=${lastDeliveredMessageId}")
                return true
            }
            Log.d(TAG, "tryProcessNotificationFromBundle: No new push notification or already processed.")
        } ?: Log.d(TAG, "tryProcessNotificationFromBundle: No bundle provided.")
        return false
    }

    // Re-checks the activity intent once a second, up to maxChecks times.
    private fun startNotificationCheckTimer() {
        Log.d(TAG, "startNotificationCheckTimer: Starting periodic intent check")
        // Cancelling any running timer first keeps a single poller; stale ticks then see
        // checkTimer changed and return.
        stopNotificationCheckTimer()
        checkCount = 0
        val timer = Timer()
        checkTimer = timer
        timer.schedule(object : TimerTask() {
            // Ticks share processOnStart's lock; a tick of a replaced timer does nothing.
            override fun run() = synchronized(this@TTPPushNotificationsImpl) {
                if (checkTimer !== timer) return@synchronized
                checkCount++
                Log.d(TAG, "startNotificationCheckTimer::Timer check #${checkCount}/${maxChecks}")
                
                // Example: with no notification on ticks 1 and 2, tick 3 brings checkCount to 3,
                // which equals maxChecks, and the timer stops.
                if (tryProcessNotificationFromActivityIntent() || checkCount >= maxChecks) {
                    Log.d(TAG, "startNotificationCheckTimer: Notification found or max checks reached, stopping timer")
                    stopNotificationCheckTimer()
                }
            }
        }, 1000L, 1000L)
    }

    private fun tryProcessNotificationFromActivityIntent(): Boolean {
        Log.d(TAG, "tryProcessNotificationFromActivityIntent:")
        // Runs on the timer thread; a null intent or null extras yields a null bundle, which
        // counts as no notification.
        val extras = appInfo.activity.intent?.extras
        val result = tryProcessNotificationFromBundle(extras)
        if (!result) {
            Log.d(TAG, "tryProcessNotificationFromActivityIntent: No extras found in activity intent.")
        }
        return result
    }

    private fun stopNotificationCheckTimer() {
        // Timer.cancel called from inside a running tick makes that tick the timer's last.
        checkTimer?.cancel()
        checkTimer = null
        checkCount = 0
        Log.d(TAG, "stopNotificationCheckTimer: Timer stopped")
    }

    private fun handlePushNotificationUsed(title: String?) {
        Log.d(TAG, "handlePushNotificationUsed: title=${title}")
        // "Unknown Title" is sent when no title was stored, so Unity is still notified.
        pushNotificationsDelegate.onPushNotificationUsed(title ?: "Unknown Title")
        sendStartFromPushEvent()
    }

    private fun sendStartFromPushEvent() {
        Log.d(TAG, "sendStartFromPushEvent")
        // Logged after the Unity message, and only once per new message ID.
        analytics?.logEvent(4L, "ttpPushNotificationEntry", null, false, true)
    }
}
