/*
 * Receives Firebase Cloud Messaging callbacks and hands them to FPushPresenter. After injection in
 * onCreate, it registers itself with the presenter and forwards messages and new tokens to it. It
 * also posts the notifications the presenter asks for through NotificationManager.
 */
package com.jalberix.wialon.pushes

import android.app.Notification
import android.app.NotificationManager
import android.content.Context

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.jalberix.wialon.App
import com.jalberix.wialon.di.component.ServiceComponent

import javax.inject.Inject

class FirebasePushService : FirebaseMessagingService(), FPushesContract.Service {

    @Inject lateinit var pushPresenter: FPushPresenter

    /**
     * The component is built lazily, on first use in onCreate.
     */
    val component: ServiceComponent by lazy {
        App.get(this).component.createServiceComponent().build()
    }

    override fun showNotification(notification: Notification, id: Int) {
        val mNotificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        mNotificationManager.notify(id, notification)
    }

    override fun onCreate() {
        super.onCreate()
        component.injectFCMService(this)
        // Injection must come before this line, since pushPresenter is lateinit and only the
        // injector sets it.
        pushPresenter.setService(this)
    }

    override fun onMessageReceived(message: RemoteMessage) {
        pushPresenter.onMessageReceived(message)
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        pushPresenter.onNewToken(token)
    }
}
