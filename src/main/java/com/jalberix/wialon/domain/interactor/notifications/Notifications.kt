/*
 * Use cases between the notification screens and NotificationRepository. They page and refresh
 * messages, read names and unread items, mark messages read or removed, take pushes and the push
 * token, and edit notification templates. Most keep their arguments in fields set by params and
 * hand them to the repository when run, wrapping the return in right. Two kinds break that order.
 * MarkNotificationsRemoved and MarkNotificationsRemovedExcept write to the repository inside
 * params, so their run does nothing. UpdateFcmToken starts its own execution from setToken.
 */
package com.jalberix.wialon.domain.interactor.notifications

import com.jalberix.wialon.domain.core.ResultUseCase
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.entities.NotificationDomainEntity
import com.jalberix.wialon.domain.entities.NotificationMessage
import com.jalberix.wialon.domain.repository.NotificationRepository
import javax.inject.Inject

/** The first messages of the name ("" for all), loaded anew. */
class RefreshNotificationMessages @Inject constructor(private val repository: NotificationRepository) :
    ResultUseCase<List<NotificationMessage>>() {

    private var name = ""

    fun params(name: String): RefreshNotificationMessages {
        this.name = name
        return this
    }

    override suspend fun run() = right(repository.refresh(name))
}

/**
 * Pages further through the messages of a name. count goes to the repository unchanged and is not
 * checked here, so 0 or a negative value is the repository's concern.
 */
class GetNextNotificationMessages @Inject constructor(private val repository: NotificationRepository) :
    ResultUseCase<List<NotificationMessage>>() {

    private var name = ""
    private var count = 0

    fun params(name: String, count: Int): GetNextNotificationMessages {
        this.name = name
        this.count = count
        return this
    }

    override suspend fun run() = right(repository.next(name, count))
}

/**
 * Takes no parameters, so it can be executed without any params call.
 */
class GetNewNotificationMessages @Inject constructor(private val repository: NotificationRepository) :
    ResultUseCase<List<NotificationMessage>>() {

    override suspend fun run() = right(repository.getNew())
}

/**
 * Every notification name, in contrast with GetUnreadNotificationNames below, which asks for the
 * unread ones only.
 */
class GetAllNotificationNames @Inject constructor(private val repository: NotificationRepository) : ResultUseCase<List<String>>() {

    override suspend fun run() = right(repository.getNames())
}

class GetUnreadNotificationNames @Inject constructor(private val repository: NotificationRepository) : ResultUseCase<List<String>>() {

    override suspend fun run() = right(repository.getUnreadNames())
}

/**
 * count is passed on unchanged; it is 0 when params was never called.
 */
class GetUnreadNotifications @Inject constructor(private val repository: NotificationRepository) :
    ResultUseCase<List<NotificationMessage>>() {

    private var count = 0

    fun params(count: Int): GetUnreadNotifications {
        this.count = count
        return this
    }

    override suspend fun run() = right(repository.getUnread(count))
}

/**
 * name keeps its last value between runs; a fresh instance passes "".
 */
class MarkAllNotificationMessagesAsRead @Inject constructor(private val repository: NotificationRepository) : UseCase() {

    private var name = ""

    fun params(name: String): MarkAllNotificationMessagesAsRead {
        this.name = name
        return this
    }

    override suspend fun run() = right(repository.markRead(name))
}

/**
 * Each id is (time, unit id). The removal is kept on the device at once (it is quick), so that the
 * names and lists asked for next see it.
 */
class MarkNotificationsRemoved @Inject constructor(private val repository: NotificationRepository) : UseCase() {

    /**
     * The repository is written here, on the caller's thread, not in run. Calling params alone
     * already applies the removal. ids may be null, and all and name are handed on as they are.
     */
    fun params(ids: List<Pair<Long, Long>>?, all: Boolean = false, name: String? = null): MarkNotificationsRemoved {
        repository.markRemoved(ids, all, name)
        return this
    }

    /**
     * Nothing is left to do because params did the work. Executing repeatedly never repeats the
     * removal.
     */
    override suspend fun run() = right(Unit)
}

/** Kept on the device at once, as MarkNotificationsRemoved. */
class MarkNotificationsRemovedExcept @Inject constructor(private val repository: NotificationRepository) : UseCase() {

    /**
     * Like MarkNotificationsRemoved, this writes to the repository inside params. Here ids cannot
     * be null, and name may be.
     */
    fun params(ids: List<Pair<Long, Long>>, name: String? = null): MarkNotificationsRemovedExcept {
        repository.markRemovedExcept(ids, name)
        return this
    }

    override suspend fun run() = right(Unit)
}

/** A pushed message, kept as a new one. */
class ReceiveNotification @Inject constructor(private val repository: NotificationRepository) : UseCase() {

    /**
     * lateinit: a run before params throws UninitializedPropertyAccessException.
     */
    private lateinit var message: NotificationMessage

    fun params(message: NotificationMessage): ReceiveNotification {
        this.message = message
        return this
    }

    override suspend fun run() = right(repository.receive(message))
}

class UpdateFcmToken @Inject constructor(private val repository: NotificationRepository) : UseCase() {

    private var token = ""

    /**
     * Stores the token and starts execution at once through the base class's execute. Callers
     * never call params or execute themselves, and the token stays in the field for later runs.
     */
    fun setToken(token: String) {
        this.token = token
        execute()
    }

    override suspend fun run() = right(repository.setPushToken(token))
}

/** Registers the device for the user's pushes. */
class CheckPushes @Inject constructor(private val repository: NotificationRepository) : UseCase() {

    /**
     * All three parts start as null, so a run before params hands the repository three nulls.
     */
    private var app: Triple<String?, String?, String?> = Triple(null, null, null)

    fun params(appName: String?, appId: String?, device: String?): CheckPushes {
        app = Triple(appName, appId, device)
        return this
    }

    /**
     * The triple is unpacked in the order params built it: appName, appId, device.
     */
    override suspend fun run() = right(repository.registerPushes(app.first, app.second, app.third))
}

class GetNotificationTemplates @Inject constructor(private val repository: NotificationRepository) :
    ResultUseCase<List<NotificationDomainEntity>>() {

    override suspend fun run() = right(repository.getTemplates())
}

/** Saves the template's changes; a new one (id 0) is created. */
class UpdateNotification @Inject constructor(private val repository: NotificationRepository) : UseCase() {

    /**
     * lateinit: a run before params throws UninitializedPropertyAccessException.
     */
    private lateinit var template: NotificationDomainEntity

    fun params(template: NotificationDomainEntity): UpdateNotification {
        this.template = template
        return this
    }

    /**
     * Creating and updating go through the same save call.
     */
    override suspend fun run() = right(repository.save(template))
}

/**
 * Only an alias, so creating and updating share one class, one params signature and one save path.
 */
typealias CreateNotification = UpdateNotification

class DeleteNotification @Inject constructor(private val repository: NotificationRepository) : UseCase() {

    /**
     * lateinit: a run before params throws UninitializedPropertyAccessException.
     */
    private lateinit var template: NotificationDomainEntity

    fun params(template: NotificationDomainEntity): DeleteNotification {
        this.template = template
        return this
    }

    override suspend fun run() = right(repository.delete(template))
}

/** Gives the template's resource. */
class EnableNotification @Inject constructor(private val repository: NotificationRepository) : ResultUseCase<Long>() {

    private var id = 0L
    /**
     * Defaults mean a run without params passes id 0 and enabled true.
     */
    private var enabled = true

    fun params(id: Long, enabled: Boolean): EnableNotification {
        this.id = id
        this.enabled = enabled
        return this
    }

    override suspend fun run() = right(repository.setEnabled(id, enabled))
}
