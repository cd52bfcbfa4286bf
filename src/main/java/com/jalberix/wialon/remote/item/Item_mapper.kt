/*
 * Maps remote items and unit states to the data layer. toUnitData copies a unit's fields, flattens
 * its sensor and profile-field maps into lists tagged with the unit id, and turns commands into
 * CommandData. RemoteUnitState.toData maps the trip state of one unit. Nullable ids and names fall
 * back to 0 and to empty text wherever the data type needs a value.
 */
package com.jalberix.wialon.remote.item

import com.jalberix.wialon.data.model.CommandData
import com.jalberix.wialon.data.model.GroupData
import com.jalberix.wialon.data.model.PositionData
import com.jalberix.wialon.data.model.ProfileFieldData
import com.jalberix.wialon.data.model.SensorData
import com.jalberix.wialon.data.model.UserData
import com.jalberix.wialon.data.model.item.UnitData
import com.jalberix.wialon.data.model.item.UnitState
import com.jalberix.wialon.data.model.Event
import com.jalberix.wialon.remote.model.Features
import com.jalberix.wialon.remote.model.Item
import com.jalberix.wialon.remote.model.Position
import com.jalberix.wialon.remote.mapper.toData
import com.jalberix.wialon.remote.model.UnitState as RemoteUnitState

fun Item.toUserData(features: Features) = UserData(
    id = id ?: 0,
    name = name ?: "",
    resourceId = resourceId,
    measureSystem = measureSystem ?: 0,
    property = property,
    features = features
)

fun List<Item>.toAppUnitDataList(): List<UnitData> = map { it.toUnitData() }

fun List<Item>.toGroupDataList(): List<GroupData> = map { GroupData(it.id ?: 0, it.name ?: "", it.iconUrl ?: "", it.unitIds ?: emptyList()) }

fun Item.toUnitData(): UnitData {
    // This id is reused as the owner id of every sensor and profile field, so a unit without an id
    // gives them all 0.
    val unitId = id ?: 0
    return UnitData(
        id = unitId,
        uid = uid,
        name = name,
        hardware = hardware,
        firstPhoneNumber = firstPhoneNumber,
        secondPhoneNumber = secondPhoneNumber,
        iconUrl = iconUrl,
        changeIconCounter = changeIconCounter,
        userAccessLevel = userAccessLevel,
        measureSystem = measureSystem,
        position = position?.toData(),
        property = property,
        mileageCounter = mileageCounter,
        engineHoursCounter = engineHoursCounter,
        gprsCounter = gprsCounter,
        sensor = sensors?.values?.map {
            // Every sensor gets the unit's last message time rather than a time of its own. A
            // missing configuration becomes the empty JSON object "{}".
            SensorData(unitId, it.id, it.name ?: "", it.type ?: "", it.description ?: "", it.metrics ?: "",
                it.flags, it.parameter ?: "", it.configuration ?: "{}", lastMessage?.time)
        },
        profileFields = profileFields?.values?.map { ProfileFieldData(unitId, it.id, it.name ?: "", it.value ?: "") },
        drivers = null,
        trailers = null,
        customFields = customFields,
        adminFields = adminFields,
        parameters = parameters,
        unitConnectionStatus = netConn,
        commands = commands?.map {
            // Every command gets id 0, and any missing text becomes "".
            CommandData(0, it.name ?: "", it.commandType ?: "", it.params ?: "", it.accessLevel ?: 0, it.connectionType ?: "")
        },
        messageTime = lastMessage?.time ?: position?.time
    )
}

fun Position.toData() = PositionData(latitude, longitude, altitude, speed, course, satellitesCount, time, flag)

/**
 * A moving unit's state is a trip, a standing one's a parking; times of its points in ms.
 */
fun RemoteUnitState.toData(unitId: Long) = UnitState(
    from = trip?.from?.toData(),
    to = trip?.to?.toData(),
    id = unitId,
    ignition = ignition,
    state = trip?.state?.let { if (it == 1) Event.STATE_TRIP else Event.STATE_PARKING },
    maxSpeed = trip?.maxSpeed,
    currSpeed = trip?.currSpeed,
    avgSpeed = trip?.avgSpeed,
    avgSpeedWithMetrics = null,
    distance = trip?.distance,
    distanceWithMetrics = null,
    odometer = trip?.odometer,
    course = trip?.course,
    altitude = trip?.altitude
)

