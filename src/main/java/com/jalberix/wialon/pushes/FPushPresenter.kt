/*
 * Turns incoming Firebase pushes into shown notifications. A push whose msg payload parses to a
 * JSON object with a t key is converted and passed to receiveNotification. After that succeeds,
 * the unread list is fetched, and the list and the message go to HandleNotification. Only when
 * that returns a Notification is it posted through the service and an event published. New tokens
 * go straight to updateFcmToken.
 */
package com.jalberix.wialon.pushes

import android.app.Notification

import com.google.firebase.messaging.RemoteMessage
import com.google.gson.JsonParser
import com.jalberix.wialon.domain.entities.NotificationMessage
import com.jalberix.wialon.domain.event.Event
import com.jalberix.wialon.domain.event.EventObservable
import com.jalberix.wialon.domain.interactor.notifications.GetUnreadNotifications
import com.jalberix.wialon.domain.interactor.notifications.ReceiveNotification
import com.jalberix.wialon.domain.interactor.notifications.UpdateFcmToken

import javax.inject.Inject

class FPushPresenter
@Inject constructor(
        private val handleNotification: HandleNotification,
        private val updateFcmToken: UpdateFcmToken,
        private val eventObservable: EventObservable,
        private val receiveNotification: ReceiveNotification,
        internal val getUnreadNotifications: GetUnreadNotifications
) : FPushesContract.Presenter {

    // Set by setService from the service's onCreate. Reaching handleNotification before that
    // throws, because the property is lateinit.
    lateinit var pushService: FPushesContract.Service

    override fun setService(service: FPushesContract.Service) {
        pushService = service
    }

    override fun onNewToken(token: String) {
        updateFcmToken.setToken(token)
    }

    override fun onMessageReceived(message: RemoteMessage) {
        if (!message.data.isEmpty()) {
            // A non-empty data map without a msg entry throws here.
            val messageString = message.data["msg"]!!.toString()
            val parser = JsonParser()
            val msgElem = parser.parse(messageString)
            // Anything else, such as a JSON array or an object without t, is dropped without any
            // callback.
            if (msgElem.isJsonObject && msgElem.asJsonObject != null && msgElem.asJsonObject.has("t")) {
                val msg = parsePushMessage(msgElem)
                receiveNotification.params(msg).execute {
                    // Failures at either step are ignored, so the unread fetch runs only after the
                    // message was received successfully.
                    it.either({ }) {
                        getUnreadNotifications.params(200).execute {
                            it.either({ }) { handleNotification(it, msg) }
                        }
                    }
                }
            }
        }
    }

    private fun handleNotification() {
    }

    internal fun handleNotification(list: List<NotificationMessage>, msg: NotificationMessage) {
        val newNotification = handleNotification.handleNotification(msg, list)
        if (newNotification != null) {
            // The notification's hashCode serves as its id, so a later notification with an equal
            // hash replaces the earlier one.
            pushService.showNotification(newNotification, newNotification.hashCode())
            eventObservable.notify(Event.NEW_NOTIFICATION_MESSAGE_RECEIVED)
        }
    }
}
