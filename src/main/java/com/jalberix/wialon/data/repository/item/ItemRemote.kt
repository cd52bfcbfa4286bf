/*
 * Declares the server calls for the session's items: units with their states, resources, change
 * polling, and the user's properties and messages. resourceChanges is read after hasChanges, which
 * sets what it holds.
 */
package com.jalberix.wialon.data.repository.item

import com.jalberix.wialon.data.model.GroupData
import com.jalberix.wialon.data.model.ResourceData
import com.jalberix.wialon.data.model.UserNotificationModel
import com.jalberix.wialon.data.model.item.UnitData
import com.jalberix.wialon.data.model.item.UnitState

interface ItemRemote {
    /** The session's units and groups. */
    fun getItems(sid: String): ItemsData

    /**
     * The current state of each listed unit.
     */
    fun getUnitsState(unitIds: List<Long>, sid: String): List<UnitState>

    /** Whether any of the session's items changed since the last call. */
    fun hasChanges(sid: String): Boolean

    /** The resources' changes (templates, geofences, access) among those hasChanges saw last. */
    val resourceChanges: List<ResourceData>

    /** The user's info messages. */
    fun getUserMessages(userId: Long, sid: String): List<UserNotificationModel>

    /** Sets one of the user's custom properties on the server. */
    fun updateUserProperty(userId: Long, name: String, value: String, sid: String)

    /** The resources the user has access to, with their report templates, geofences and groups. */
    fun getResources(sid: String): List<ResourceData>
}

/**
 * The units and groups of one getItems call.
 */
class ItemsData(val units: List<UnitData>, val groups: List<GroupData>)
