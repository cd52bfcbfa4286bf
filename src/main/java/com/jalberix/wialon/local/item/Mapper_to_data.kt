/*
 * Converts stored local entities for commands, units with positions, sensors, profile fields, unit
 * states and groups into the data models used outside storage. Each single-entity `toData` copies
 * fields one to one, and each collection variant maps them in iteration order, so an empty input
 * gives an empty result. `UnitWithPosition.toData` puts a stored unit, its optional position and
 * any extras the caller loaded into one `UnitData` by delegating to `UnitEntity.toData`. Unit
 * states come back keyed by unit id, and `convertToGroupedUnits` buckets units under their groups.
 * No function keeps state, so they can be called in any order.
 */
package com.jalberix.wialon.local.item

import com.jalberix.wialon.data.model.CommandData
import com.jalberix.wialon.data.model.GroupData
import com.jalberix.wialon.data.model.ParameterData
import com.jalberix.wialon.data.model.PositionData
import com.jalberix.wialon.data.model.ProfileFieldData
import com.jalberix.wialon.data.model.SensorData
import com.jalberix.wialon.data.model.item.Driver
import com.jalberix.wialon.data.model.item.Point
import com.jalberix.wialon.data.model.item.Trailer
import com.jalberix.wialon.data.model.item.UnitData
import com.jalberix.wialon.data.model.item.UnitState
import com.jalberix.wialon.local.command.CommandEntity
import com.jalberix.wialon.local.composite.FullUnitWithGroup
import com.jalberix.wialon.local.composite.UnitWithPosition
import com.jalberix.wialon.local.sensor.ProfileFieldEntity
import com.jalberix.wialon.local.sensor.SensorEntity
import com.jalberix.wialon.local.unitstate.UnitStateEntity

fun Collection<CommandEntity>.toCommandDataList(): List<CommandData> {
    return this.map { it.toData() }
}

fun CommandEntity.toData(): CommandData {
    return CommandData(
        id = this.id,
        name = this.name,
        commandType = this.commandType,
        params = this.params,
        accessLevel = this.accessLevel,
        connectionType = this.connectionType
    )
}

/**
 * Only the unit and its position are carried over, because the no-argument defaults leave sensors,
 * fields, parameters, drivers and trailers null.
 */
fun Collection<UnitWithPosition>.toUnitWithPositionDataList(): List<UnitData> {
    return this.map { it.toData() }
}

/**
 * Every extra defaults to null, and a null extra stays null in the result instead of becoming an
 * empty list. Sensors and profile fields go through their own mappers, and the other extras are
 * passed through as given. Note that `trailer` here is handed on as `trailers`.
 */
fun UnitWithPosition.toData(
    sensors: List<SensorEntity>? = null,
    profileFields: List<ProfileFieldEntity>? = null,
    customFields: Map<Long, Pair<String, String>>? = null,
    adminFields: Map<Long, Pair<String, String>>? = null,
    parameters: List<ParameterData>? = null,
    drivers: List<Driver>? = null,
    trailer: List<Trailer>? = null
): UnitData {
    // A unit with no stored position yields `position = null`.
    val positionData = position?.toData()

    return unit.toData(
        position = positionData,
        sensor = sensors?.toData(),
        profileFields = profileFields?.toProfileFieldsDataList(),
        customFields = customFields,
        adminFields = adminFields,
        parameters = parameters,
        drivers = drivers,
        trailers = trailer
    )
}

fun Collection<UnitEntity>.toUnitDataList() = this.map { it.toData() }

/**
 * Only stored columns come from the entity. Position, sensors, profile fields, drivers, trailers,
 * custom and admin fields and parameters come solely from the arguments. `commands` is not passed,
 * so it keeps `UnitData`'s default.
 */
fun UnitEntity.toData(
    position: PositionData? = null,
    sensor: List<SensorData>? = null,
    profileFields: List<ProfileFieldData>? = null,
    customFields: Map<Long, Pair<String, String>>? = null,
    adminFields: Map<Long, Pair<String, String>>? = null,
    parameters: List<ParameterData>? = null,
    drivers: List<Driver>? = null,
    trailers: List<Trailer>? = null
): UnitData {
    return UnitData(
        id = this.id,
        uid = this.uid,
        name = this.name,
        hardware = this.hardware,
        firstPhoneNumber = this.firstPhoneNumber,
        secondPhoneNumber = this.secondPhoneNumber,
        iconUrl = this.iconUrl,
        changeIconCounter = this.changeIconCounter,
        userAccessLevel = this.userAccessLevel,
        measureSystem = this.measureSystem,
        position = position,
        property = this.property,
        mileageCounter = this.mileageCounter,
        engineHoursCounter = this.engineHoursCounter,
        gprsCounter = this.gprsCounter,
        sensor = sensor,
        profileFields = profileFields,
        drivers = drivers,
        trailers = trailers,
        customFields = customFields,
        adminFields = adminFields,
        parameters = parameters,
        unitConnectionStatus = this.unitConnectionStatus,
        messageTime = this.messageTime
    )
}

/**
 * The entity's owning unit id is not copied, because the enclosing `UnitData` already holds it.
 */
fun PositionEntity.toData(): PositionData {
    return PositionData(
        latitude = this.latitude,
        longitude = this.longitude,
        altitude = this.altitude,
        speed = this.speed,
        course = this.course,
        satellitesCount = this.satellitesCount,
        time = this.time,
        flag = this.flag
    )
}

fun Collection<SensorEntity>.toData(): List<SensorData> {
    return this.map { it.toData() }
}


/**
 * `lastMessage` is always null in the result, so it has to be filled in from somewhere other than
 * this entity.
 */
fun SensorEntity.toData(): SensorData {
    return SensorData(
        unitId = this.unitId,
        sensorId = this.sensorId,
        name = this.name,
        type = this.type,
        description = this.description,
        metrics = this.metrics,
        sensorFlags = this.sensorFlags,
        parameter = this.parameter,
        configuration = this.configuration,
        lastMessage = null
    )
}


fun Collection<ProfileFieldEntity>.toProfileFieldsDataList() = map { it.toData() }

/**
 * `fieldId` is narrowed from Long to Int by `toInt`, which keeps only the low 32 bits. For
 * example, 4294967297 (2^32 + 1) becomes 1.
 */
fun ProfileFieldEntity.toData(): ProfileFieldData {
    return ProfileFieldData(
        unitId = this.unitId,
        id = this.fieldId.toInt(),
        name = this.name,
        value = this.value
    )
}

/**
 * The entity stores each point as flat columns. `Point` takes them in the order time, y, x, so y
 * goes before x, and swapping them would swap latitude and longitude.
 */
fun UnitStateEntity.toData(): UnitState {
    return UnitState(
        from = Point(this.from_t, this.from_y, this.from_x),
        to = Point(this.to_t, this.to_y, this.to_x),
        id = this.unitId,
        ignition = this.ignition,
        state = this.state,
        maxSpeed = this.maxSpeed,
        currSpeed = this.currSpeed,
        avgSpeed = this.avgSpeed,
        avgSpeedWithMetrics = this.avgSpeedWithMetrics,
        distance = this.distance,
        distanceWithMetrics = this.distanceWithMetrics,
        odometer = this.odometer,
        course = this.course,
        altitude = this.altitude
    )
}

// Keyed by unit id
@JvmName("toUnitStateData")
fun Collection<UnitStateEntity>.toData(): Map<Long, UnitState> {
    // Each state is keyed by its unit id. If two entities share an id, `toMap` keeps the later
    // one, so for states [A(id 5), B(id 5)] the result is {5: B}.
    return this.map { it.toData() }.map {
        it.id to it
    }.toMap()
}

fun Collection<GroupEntity>.toGroupEntityList() = this.map { it.toData() }

fun GroupEntity.toData(): GroupData {
    return GroupData(
        id = this.id,
        name = this.name,
        iconUrl = this.iconUrl,
        unitIds = this.unitIds
    )
}


/**
 * Rows without a group are dropped. A group is added even when its row has no unit, so it appears
 * with an empty list. For rows (g1,u1), (g1,u2), (g2,null), (null,u3) the result is {g1:[u1,u2],
 * g2:[]}. Groups that are equal by `equals`/`hashCode` share one bucket. Units keep their input
 * order, but the order of groups in the HashMap is not defined.
 */
fun convertToGroupedUnits(list: List<FullUnitWithGroup>): Map<GroupData, List<UnitData>> {
    val result = hashMapOf<GroupData, MutableList<UnitData>>()
    for (unitWithGroup in list) {
        val positionData = unitWithGroup.position?.toData()
        // Only the position is attached, so sensors and the other extras stay null.
        val unitData = unitWithGroup.unit?.toData(position = positionData)
        val groupData = unitWithGroup.group?.toData()

        if (groupData != null) {
            // The list is created before `unitData` is checked, which is what keeps unit-less
            // groups in the map.
            if (!result.containsKey(groupData)) {
                result[groupData] = mutableListOf()
            }
            if (unitData != null) {
                // The `!!` cannot fail, because the key was inserted just above if it was missing.
                result[groupData]!!.add(unitData)
            }
        }
    }
    return result
}
