/*
 * Builds, but does not post, the notification for one pushed message, checked against the current
 * unread list. It returns null when the message is not in that list.
 */
package com.jalberix.wialon.pushes

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import com.jalberix.wialon.R
import com.jalberix.wialon.domain.entities.NotificationMessage
import com.jalberix.wialon.presentation.MainActivity
import javax.inject.Inject

/**
 * The system notification of a pushed message: its name, its unit and text, how many are unread;
 * a tap opens the message's name in the notifications tab. Nothing for a message no longer unread.
 */
class HandleNotification @Inject constructor(private val context: Context) {

    fun handleNotification(msg: NotificationMessage, unread: List<NotificationMessage>): Notification? {
        // A message counts as unread when an unread entry has the same time and unit id; two
        // messages without a unit match on time alone.
        if (unread.none { it.time == msg.time && it.unit?.id == msg.unit?.id }) return null
        // Single top together with clear top brings an existing main activity to the front with
        // this intent instead of stacking a new one.
        val intent = Intent(context, MainActivity::class.java)
            .putExtra(MainActivity.NOTIFICATION_NAME, msg.notificationName)
            .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // The content text joins the unit name and the text with ": " and leaves out a null or
        // empty unit name, for example "Unit 7: Speeding". The request code is the name's hash, so
        // each notification name keeps its own pending intent, and update-current replaces the
        // extras of an earlier intent with the same name.
        return NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(msg.notificationName)
            .setContentText(listOfNotNull(msg.unit?.name?.ifEmpty { null }, msg.text).joinToString(": "))
            .setNumber(unread.size)
            .setAutoCancel(true)
            .setContentIntent(PendingIntent.getActivity(context, msg.notificationName.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))
            .build()
    }

    companion object {
        /** The channel of the notification messages, made at the app's start. */
        const val CHANNEL_ID = "notifications"
    }
}
