/*
 * A flat holder for the fields of any server item, whichever class it is. Every field is nullable,
 * so a field that does not apply to the item's class stays null. Nested parts reuse Position,
 * Property, Sensor, MessageModel and ProfileField from this package. The id maps key sensors,
 * custom fields, admin fields, apps and profile fields by their numeric ids.
 */
package com.jalberix.wialon.remote.model

import com.jalberix.wialon.data.model.ParameterData
import com.jalberix.wialon.remote.commands.Command

/**
 * A server item: a unit, a group, a user or a resource (cls tells which).
 */
class Item {
    var id: Long? = null
    var resourceId: Long? = null
    var cls: Int? = null
    var uid: String? = null
    var name: String? = null
    var hardware: Long? = null
    var firstPhoneNumber: String? = null
    var secondPhoneNumber: String? = null
    var iconUrl: String? = null
    var changeIconCounter: Int? = null
    var userAccessLevel: Long? = null
    var measureSystem: Int? = null
    var position: Position? = null
    var property: Property? = null
    var videoParams: VideoParams? = null
    var unitIds: List<Long>? = null
    var mileageCounter: Long? = null
    var engineHoursCounter: Long? = null
    var gprsCounter: Long? = null
    var sensors: Map<Long, Sensor>? = null
    var customFields: Map<Long, Pair<String, String>>? = null
    var adminFields: Map<Long, Pair<String, String>>? = null
    var parameters: List<ParameterData>? = null
    var commands: List<Command>? = null
    var mobileAppsModels: Map<Long, MobileAppModel>? = null
    var netConn: Int? = null
    var lastMessage: MessageModel? = null
    var profileFields: Map<Int, ProfileField>? = null
}
