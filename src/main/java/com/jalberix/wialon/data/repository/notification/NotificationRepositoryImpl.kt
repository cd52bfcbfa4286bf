/*
 * Serves notification messages and templates. Messages arrive in server pages and as pushes
 * through receive, and all of them collect in messages. Pushed ones also go to pushed, and to
 * newMessages until getNew drains them; the lock on newMessages guards all three lists. Read and
 * removed state stays on the device under keys prefixed with the user id, and every listing
 * filters through isRemoved. Templates are written to their resource, which getTemplates records
 * per id.
 */
package com.jalberix.wialon.data.repository.notification

import android.content.Context
import android.os.Build
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.jalberix.wialon.data.EnterpriseException
import com.jalberix.wialon.data.repository.geofence.GeoFenceRepositoryImpl.Companion.EDIT_NOTIFICATIONS
import com.jalberix.wialon.data.repository.item.ItemRemote
import com.jalberix.wialon.data.repository.session.SessionRepositoryImpl
import com.jalberix.wialon.data.toDomainErrors
import com.jalberix.wialon.domain.core.NaturalOrderComparator
import com.jalberix.wialon.domain.entities.Item
import com.jalberix.wialon.domain.entities.NotificationDomainEntity
import com.jalberix.wialon.domain.entities.NotificationMessage
import com.jalberix.wialon.domain.entities.NotificationType
import com.jalberix.wialon.domain.repository.ItemRepository
import com.jalberix.wialon.domain.repository.NotificationRepository
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The messages are loaded a page at a time from the session's loader on the server; pushed ones are
 * kept for the app's run. A message is known by its time and unit. What is read or removed is kept
 * on the device, by user: a message's key in "read" or "removed", or all messages (of a name) up to
 * a time ("cut:<name>", "" for all) but those of "kept:<name>".
 */
@Singleton
class NotificationRepositoryImpl @Inject constructor(
    private val notificationRemote: NotificationRemote,
    private val itemRemote: ItemRemote,
    private val itemRepository: ItemRepository,
    private val sessionRepository: SessionRepositoryImpl,
    private val context: Context
) : NotificationRepository {

    private val prefs = context.getSharedPreferences("notifications", Context.MODE_PRIVATE)
    /** The messages known in this run, from the server and pushed. */
    private val messages = mutableListOf<NotificationMessage>()
    /**
     * Pushed messages, merged into each refresh of their name.
     */
    private val pushed = mutableListOf<NotificationMessage>()
    /**
     * Pushed messages not yet taken by getNew.
     */
    private val newMessages = mutableListOf<NotificationMessage>()
    /** The name whose messages the server has loaded for the session, and how many of each name were given. */
    private var loaderName: String? = null
    /**
     * Example: refresh("A") giving 10 messages sets 10, and next("A", 20) then asks for indexes 10
     * to 29.
     */
    private val given = mutableMapOf<String, Int>()
    /** The resource of each template, by template id. */
    private val templateResources = mutableMapOf<Long, Long>()

    /**
     * distinctBy keeps the first copy, so a server message wins over the same pushed one. The
     * result is newest first and leaves out removed messages.
     */
    override fun refresh(name: String) = toDomainErrors {
        val page = load(name, PAGE)
        given[name] = page.size
        (page + pushed.filter { name.isEmpty() || it.notificationName == name }).distinctBy { key(it) }
            .filterNot { isRemoved(it) }.sortedByDescending { it.time }
    }

    override fun next(name: String, count: Int) = toDomainErrors {
        // The server holds one loaded list per session, so a different name is loaded first with
        // count 0, which returns no messages. The index kept for this name is then reused.
        if (loaderName != name) load(name, 0)
        val from = given[name] ?: 0
        val page = notificationRemote.getMessages(userId(), from, from + count - 1, sid()).toDomain()
        // Grows by what came back, so a short page leaves the count at the real number given.
        given[name] = from + page.size
        page.filterNot { isRemoved(it) }
    }

    private fun load(name: String, count: Int): List<NotificationMessage> {
        loaderName = name
        // Loads up to the server's current time, so the list starts with the newest message.
        return notificationRemote.loadLast(userId(), sessionRepository.getServerTimeWithZone().time, name, count, sid()).toDomain()
    }

    override fun getNew(): List<NotificationMessage> = synchronized(newMessages) {
        // Removed messages are skipped but still cleared.
        newMessages.filterNot { isRemoved(it) }.also { newMessages.clear() }
    }

    override fun getNames() = known().map { it.notificationName }.distinct()

    override fun getUnreadNames() = getUnread(Int.MAX_VALUE).map { it.notificationName }.distinct()

    /**
     * Unread means the key is absent from the read set; count Int.MAX_VALUE gives all of them.
     */
    override fun getUnread(count: Int) = known().filter { key(it) !in set("read") }.sortedByDescending { it.time }.take(count)

    /**
     * Marks every known message of the name, or of all names for "", as read. The + builds a new
     * set and leaves the one returned by preferences untouched.
     */
    override fun markRead(name: String) = edit("read", set("read") + inScope(name).map { key(it) })

    /**
     * Ids are (time, unit id) pairs and become keys in the form key() uses. all cuts every name
     * and name cuts that one name, in both cases keeping nothing.
     */
    override fun markRemoved(ids: List<Pair<Long, Long>>?, all: Boolean, name: String?) {
        ids?.let { edit("removed", set("removed") + it.map { (time, unitId) -> "${time}_$unitId" }) }
        if (all) removeAllOf("", emptyList())
        name?.let { removeAllOf(it, emptyList()) }
    }

    override fun markRemovedExcept(ids: List<Pair<Long, Long>>, name: String?) = removeAllOf(name ?: "", ids)

    /** The messages (of the name) known now are removed, but those of ids. */
    private fun removeAllOf(name: String, ids: List<Pair<Long, Long>>) {
        // Nothing is stored when no message of the scope is known. Otherwise the cut moves to the
        // newest known time and the kept set is replaced, not extended. Example: times 100 and 200
        // with ids [(150, 7)] store cut 200 and kept {"150_7"}. A later message at 250 then stays,
        // and the one at 150 of unit 7 survives.
        val newest = inScope(name).maxOfOrNull { it.time } ?: return
        prefs.edit().putLong("${userId()}:cut:$name", newest).apply()
        edit("kept:$name", ids.map { (time, unitId) -> "${time}_$unitId" }.toSet())
    }

    override fun receive(message: NotificationMessage) {
        // The unit is swapped for the stored one when its id is known. units() runs outside the
        // lock because it may load items.
        val known = units()[message.unit?.id]
        val received = message.copy(unit = known ?: message.unit, formattedTime = format(message.time))
        synchronized(newMessages) {
            // A message already known by time and unit is ignored, so a push that arrives twice,
            // or after its page, counts once.
            if (messages.any { key(it) == key(received) }) return
            pushed += received
            messages += received
            newMessages += received
        }
    }

    override fun setPushToken(token: String) {
        prefs.edit().putString(TOKEN, token).apply()
        // Without a session, the token waits in preferences for registerPushes.
        if (sessionRepository.session != null) registerPushes(null, null, null)
    }

    override fun registerPushes(appName: String?, appId: String?, device: String?) = toDomainErrors {
        // Nothing is sent until a token has been stored.
        val token = prefs.getString(TOKEN, null) ?: return@toDomainErrors
        notificationRemote.updatePush(JsonObject().apply {
            addProperty("callMode", "update")
            // Missing values default to the app's label, its package name and the device model.
            addProperty("appName", appName ?: context.applicationInfo.loadLabel(context.packageManager).toString())
            addProperty("appId", appId ?: context.packageName)
            addProperty("device", device ?: Build.MODEL)
            addProperty("token", token)
        }, sid())
    }

    override fun getTemplates() = toDomainErrors {
        // Groups are added after units, so a group wins where an id is shared.
        val items = units() + groups()
        // Records each template's resource for later use by save, setEnabled and delete.
        itemRemote.getResources(sid()).flatMap { resource ->
            notificationRemote.getTemplates(resource.id, sid()).map { it.toDomain(resource.id, items) }
        }.sortedWith(compareBy(NaturalOrderComparator()) { it.name }).onEach { templateResources[it.id] = it.resourceId }
    }

    /**
     * Id 0 creates a template. Parameters or actions that fail to parse as JSON are sent as an
     * empty object or array.
     */
    override fun save(template: NotificationDomainEntity) = toDomainErrors {
        notificationRemote.updateTemplate(JsonObject().apply {
            addProperty("itemId", resourceOf(template.id))
            addProperty("id", template.id)
            addProperty("callMode", if (template.id == 0L) "create" else "update")
            addProperty("n", template.name)
            addProperty("txt", template.text)
            addProperty("fl", template.flags)
            add("un", JsonArray().apply { template.items.forEach { add(it.id) } })
            add("trg", JsonObject().apply {
                addProperty("t", template.controlType?.type)
                add("p", runCatching { JsonParser.parseString(template.controlParameters).asJsonObject }.getOrDefault(JsonObject()))
            })
            add("act", runCatching { JsonParser.parseString(template.actions).asJsonArray }.getOrDefault(JsonArray()))
        }, sid())
    }

    override fun setEnabled(id: Long, enabled: Boolean) = toDomainErrors {
        val resourceId = resourceOf(id)
        notificationRemote.updateTemplate(JsonObject().apply {
            addProperty("itemId", resourceId)
            addProperty("id", id)
            addProperty("callMode", "enable")
            addProperty("e", if (enabled) 1 else 0)
        }, sid())
        // Returns the resource that was written to.
        resourceId
    }

    override fun delete(template: NotificationDomainEntity) = toDomainErrors {
        notificationRemote.updateTemplate(JsonObject().apply {
            addProperty("itemId", resourceOf(template.id))
            addProperty("id", template.id)
            addProperty("callMode", "delete")
        }, sid())
    }

    /** A new template goes to the first resource whose notifications the user may edit. */
    private fun resourceOf(templateId: Long) = templateResources[templateId]
        ?: itemRemote.getResources(sid()).firstOrNull { (it.accessLevels?.get(it.id) ?: 0L) and EDIT_NOTIFICATIONS != 0L }?.id
        ?: throw EnterpriseException(7, "Access denied")

    /**
     * Missing fields get defaults, and unit ids not among the items are dropped. Parameters
     * default to "{}".
     */
    private fun NotificationTemplateDetailed.toDomain(resourceId: Long, items: Map<Long, Item>) = NotificationDomainEntity(
        id, resourceId, name.orEmpty(), text.orEmpty(), flags ?: 0, units.orEmpty().mapNotNull { items[it] },
        actions?.toString() ?: "", NotificationType.fromString(trigger?.type), trigger?.parameters?.toString() ?: "{}"
    )

    /**
     * A unit not in storage gets a placeholder Item with an empty name. The page is returned
     * whole, but only messages not yet known join messages.
     */
    private fun List<NotificationMessageData>.toDomain() = units().let { units -> map {
        NotificationMessage(it.userName, it.userId, units[it.unitId] ?: Item(it.unitId, "", null, false), it.text,
            it.notificationName, it.time, format(it.time), it.latitude, it.longitude, 0)
    } }.also { page -> synchronized(newMessages) { page.forEach { message -> if (messages.none { key(it) == key(message) }) messages += message } } }

    private fun units(): Map<Long, Item> {
        // Returns an empty map without a session, so receive still works then. Otherwise the items
        // are loaded first if needed.
        if (sessionRepository.session == null) return emptyMap()
        itemRepository.ensureLoaded()
        return itemRepository.getUnits(false).keys.associate { it.id to Item(it.id, it.name, it.iconUrl, false) }
    }

    private fun groups() = itemRepository.getGroups(false).keys.associate { it.id to Item(it.id, it.name, it.iconUrl, true, it.unitIds) }

    /** "dd.MM.yyyy HH:mm" in the user's time zone. */
    private fun format(time: Long) = SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault()).apply {
        // Uses the server's time zone with a session and the device's without one. The time is in
        // seconds.
        timeZone = sessionRepository.session?.let { sessionRepository.getServerTimeWithZone().timeZone } ?: TimeZone.getDefault()
    }.format(time * 1000)

    /**
     * Copies under the lock and filters outside it, so the preference reads in isRemoved hold no
     * lock.
     */
    private fun known() = synchronized(newMessages) { messages.toList() }.filterNot { isRemoved(it) }

    private fun inScope(name: String) = known().filter { name.isEmpty() || it.notificationName == name }

    /**
     * A null unit gives a key ending in "_null".
     */
    private fun key(message: NotificationMessage) = "${message.time}_${message.unit?.id}"

    /**
     * A message is removed when its key was removed singly. It is also removed when its time is at
     * or before the cut for all names or for its own name, unless its key is kept in that same
     * scope. Example: cut:"" at 200 removes a message at 150 unless "150_7" is in kept:"". The cut
     * defaults to 0.
     */
    private fun isRemoved(message: NotificationMessage) = key(message) in set("removed") ||
        listOf("", message.notificationName).any { message.time <= prefs.getLong("${userId()}:cut:$it", 0) && key(message) !in set("kept:$it") }

    /**
     * Keys take the form "userId:name", so each user on the device has separate state.
     */
    private fun set(name: String): Set<String> = prefs.getStringSet("${userId()}:$name", null).orEmpty()

    /**
     * Replaces the whole set.
     */
    private fun edit(name: String, value: Set<String>) = prefs.edit().putStringSet("${userId()}:$name", value).apply()

    /**
     * 0 without a session, so keys then fall under "0:".
     */
    private fun userId() = sessionRepository.session?.userData?.id ?: 0L

    /**
     * Requires a session; without one the !! throws.
     */
    private fun sid() = sessionRepository.session!!.sessionId

    companion object {
        /** The messages loaded first. */
        private const val PAGE = 10
        /**
         * Stored without a user prefix, so there is one token for every user.
         */
        private const val TOKEN = "push_token"
    }
}
