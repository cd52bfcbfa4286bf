/*
 * The presenter receives the service's new tokens and messages, and the service only posts the
 * notifications the presenter built.
 */
package com.jalberix.wialon.pushes

import android.app.Notification
import com.google.firebase.messaging.RemoteMessage

/** The push service and the presenter that handles its tokens and messages. */
interface FPushesContract {

    interface Presenter {
        /**
         * Gives the presenter the service it posts through.
         */
        fun setService(service: Service)
        fun onNewToken(token: String)
        fun onMessageReceived(message: RemoteMessage)
    }

    interface Service {
        fun showNotification(notification: Notification, id: Int)
    }
}
