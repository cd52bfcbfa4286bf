/*
 * Serves the notification views: paged reading of received messages, their read and removed marks,
 * pushed messages and the push token, and the templates that make the server send notifications.
 * refresh starts a list and next continues after the messages already given, so refresh comes
 * before paging. getNew and getUnread give what has not yet been shown or read. Messages to remove
 * are named by (time, unit id) pairs, and a null name or null ids widen the call to all messages.
 */
package com.jalberix.wialon.domain.repository

import com.jalberix.wialon.domain.entities.NotificationDomainEntity
import com.jalberix.wialon.domain.entities.NotificationMessage

/**
 * The user's notification messages, newest first, and the notification templates of the user's
 * resources. A name of "" means all names. What is read or removed is kept on the device.
 */
interface NotificationRepository {
    /** Loads the first messages (of the name) anew. */
    fun refresh(name: String): List<NotificationMessage>

    /** The next messages (of the name) after those given. */
    fun next(name: String, count: Int): List<NotificationMessage>

    /** The messages received since the last call. */
    fun getNew(): List<NotificationMessage>

    /** The names of the messages known and not removed. */
    fun getNames(): List<String>

    /** The names that have unread messages. */
    fun getUnreadNames(): List<String>

    /** Up to count unread messages. */
    fun getUnread(count: Int): List<NotificationMessage>

    /**
     * Marks the name's messages read, which changes what getUnreadNames and getUnread return.
     */
    fun markRead(name: String)

    /** ids are (time, unit id); all or the name's messages when ids are null. */
    fun markRemoved(ids: List<Pair<Long, Long>>?, all: Boolean, name: String?)

    /** All messages (or the name's) but those of ids. */
    fun markRemovedExcept(ids: List<Pair<Long, Long>>, name: String?)

    /** A message pushed to the device. */
    fun receive(message: NotificationMessage)

    /** Keeps the device's push token, and registers it for the user's pushes when signed in. */
    fun setPushToken(token: String)

    /** Registers the device's push token for the app; null names take the app's own. */
    fun registerPushes(appName: String?, appId: String?, device: String?)

    /**
     * The notification templates of the user's resources, in the form that save, setEnabled and
     * delete take.
     */
    fun getTemplates(): List<NotificationDomainEntity>

    /** Creates the template (id 0) or saves its changes. */
    fun save(template: NotificationDomainEntity)

    /** Gives the template's resource. */
    fun setEnabled(id: Long, enabled: Boolean): Long

    fun delete(template: NotificationDomainEntity)
}
