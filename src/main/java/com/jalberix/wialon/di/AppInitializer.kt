/*
 * Creates the high-importance notification channel, with HandleNotification's channel id, that app
 * notifications are posted to.
 */
package com.jalberix.wialon.di

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import com.jalberix.wialon.R
import com.jalberix.wialon.pushes.HandleNotification
import javax.inject.Inject

/**
 * What the app sets up once, when it starts: the channel of the notification messages.
 */
class AppInitializer @Inject constructor(private val context: Context) {

    fun initialize() {
        // Channels exist only from Android 8.0 (API 26), so older versions skip this; creating a
        // channel whose id exists already adds no second one, so repeated calls leave one channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) context.getSystemService(NotificationManager::class.java).createNotificationChannel(
            NotificationChannel(HandleNotification.CHANNEL_ID, context.getString(R.string.notifications_title), NotificationManager.IMPORTANCE_HIGH)
        )
    }
}
