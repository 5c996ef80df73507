/*
 * Records the notification title of each incoming Firebase message, keyed by its message ID, in a
 * process-wide concurrent map before the base service handles the intent. Other code later claims
 * a title through getTitleAndRemove, which deletes the entry so each title is handed out once. The
 * remaining overrides only log and defer to the base class.
 */
package com.privotec.ttplugins.tt_plugins_pushnotifications

import android.content.Intent
import android.util.Log

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import java.util.concurrent.ConcurrentHashMap

class TTPMessagingService : FirebaseMessagingService() {
    companion object {
        private const val TAG = "TTPMessagingService"
        /**
         * Shared by every instance and read from other threads, hence concurrent; entries are
         * added only in handleIntent.
         */
        private val messageTitleMap = ConcurrentHashMap<String, String>()
        /**
         * Returns null when the ID was never stored or was already claimed.
         */
        fun getTitleAndRemove(messageId: String): String? {
            return messageTitleMap.remove(messageId)
        }
    }

    override fun onMessageReceived(message: RemoteMessage) {
        Log.d(TAG, "onMessageReceived:${message.notification?.title} - ${message.notification?.body}")
        super.onMessageReceived(message)
    }

    override fun onNewToken(token: String) {
        Log.d(TAG, "onNewToken:\n${token}")
        super.onNewToken(token)
    }

    override fun handleIntent(intent: Intent?) {
        Log.d(TAG, "handleIntent:${intent?.action} - ${intent?.extras}")
        intent?.extras?.let { extras ->
            if (extras.containsKey("google.message_id")) {
                val messageId = extras.getString("google.message_id")
                val title = extras.getString("gcm.notification.title")
                // A message lacking either the ID or the title extra stores nothing, so a later
                // lookup for it yields null.
                if (messageId != null && title != null) {
                    messageTitleMap[messageId] = title
                    Log.d(TAG, "handleIntent::stored title for messageId=$messageId, title=$title")
                }
            }
        }
        // The title is stored before the base class processes the intent, so the map entry exists
        // by the time the message is dispatched.
        super.handleIntent(intent)
    }

    override fun getStartCommandIntent(originalIntent: Intent?): Intent {
        Log.d(TAG, "getStartCommandIntent:${originalIntent?.action} - ${originalIntent?.extras}")
        return super.getStartCommandIntent(originalIntent)
    }
}
