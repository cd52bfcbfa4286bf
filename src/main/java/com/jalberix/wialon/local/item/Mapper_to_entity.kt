/*
 * Converts data models back into local entities for storage, mirroring the to-data mappers. A
 * `UnitData` is split three ways. Its columns go into a `UnitEntity`, its position goes into a
 * `PositionEntity` tagged with the unit id, and its commands become `CommandEntity` rows stamped
 * with that same id. Sensors, profile fields and groups have their own converters and are not
 * written by the unit mapper. `UnitState` is flattened into separate from/to point columns.
 */
package com.jalberix.wialon.local.item

import com.jalberix.wialon.data.model.CommandData
import com.jalberix.wialon.data.model.GroupData
import com.jalberix.wialon.data.model.PositionData
import com.jalberix.wialon.data.model.ProfileFieldData
import com.jalberix.wialon.data.model.SensorData
import com.jalberix.wialon.data.model.item.UnitData
import com.jalberix.wialon.data.model.item.UnitState
import com.jalberix.wialon.local.command.CommandEntity
import com.jalberix.wialon.local.composite.UnitWithPosition
import com.jalberix.wialon.local.sensor.ProfileFieldEntity
import com.jalberix.wialon.local.sensor.SensorEntity
import com.jalberix.wialon.local.unitstate.UnitStateEntity

fun Collection<UnitData>.toUnitWithPositionList() = this.map { it.toUnitWithPosition() }

/**
 * The position is tagged with `unit.id`, which is this unit's id. A unit without a position gives
 * a pair with a null position.
 */
fun UnitData.toUnitWithPosition(): UnitWithPosition {
    val unit = this.toEntity()
    val position = this.position?.toEntity(unit.id)

    return UnitWithPosition(unit, position)
}

/**
 * Flattens the commands of every unit into one list. Units whose commands are null add nothing.
 */
internal fun Collection<UnitData>.toCommands(): List<CommandEntity> {
    val result = mutableListOf<CommandEntity>()
    this.forEach {
        it.toCommandEntities()?.let { commands -> result.addAll(commands) }
    }
    return result
}

/**
 * Null commands give null, and an empty list gives an empty list.
 */
internal fun UnitData.toCommandEntities(): List<CommandEntity>? {
    return if (this.commands != null) {
        this.commands?.toCommandEntity(id)
    } else {
        null
    }
}

internal fun Collection<CommandData>.toCommandEntity(id: Long): List<CommandEntity> {
    return this.map { it.toCommandEntity(id) }
}

/**
 * The `CommandData` id is not copied, so the entity keeps its constructor default. `unitId` is
 * assigned after construction through `also`, and every command of a unit gets that unit's id.
 */
internal fun CommandData.toCommandEntity(id: Long): CommandEntity {
    return CommandEntity(
        name = name,
        commandType = commandType,
        params = params,
        accessLevel = accessLevel,
        connectionType = connectionType
    ).also { it.unitId = id }
}

internal fun Collection<UnitData>.toUnitEntityList() = this.map { it.toEntity() }

/**
 * Position, sensors, profile fields, drivers, trailers, custom and admin fields, parameters and
 * commands are not stored on the unit row. They are dropped here and must be saved through their
 * own mappers.
 */
fun UnitData.toEntity(): UnitEntity {


    return UnitEntity(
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
        property = this.property,
        mileageCounter = this.mileageCounter,
        engineHoursCounter = this.engineHoursCounter,
        unitConnectionStatus = this.unitConnectionStatus,
        gprsCounter = this.gprsCounter,
        messageTime = this.messageTime
    )

}

fun Collection<UnitState>.toDao() = this.map { it.toDao() }

/**
 * A null `from` or `to` makes all three of its columns null. This mapping is the inverse of
 * `UnitStateEntity.toData`.
 */
fun UnitState.toDao(): UnitStateEntity {
    return UnitStateEntity(
        unitId = this.id,
        from_t = this.from?.timeMs,
        from_x = this.from?.x,
        from_y = this.from?.y,
        to_t = this.to?.timeMs,
        to_x = this.to?.x,
        to_y = this.to?.y,
        state = this.state,
        ignition = this.ignition,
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

/**
 * The caller supplies `unitId` because `PositionData` does not carry it.
 */
fun PositionData.toEntity(unitId: Long): PositionEntity {
    return PositionEntity(
        unitId = unitId,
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

fun Collection<SensorData>.toSensorEntityList() = this.map { it.toEntity() }

/**
 * `lastMessage` is not stored, so a round trip through `toData` comes back with it null.
 */
fun SensorData.toEntity(): SensorEntity {
    return SensorEntity(
        unitId = this.unitId,
        sensorId = this.sensorId,
        name = this.name,
        type = this.type,
        description = this.description,
        metrics = this.metrics,
        sensorFlags = this.sensorFlags,
        parameter = this.parameter,
        configuration = this.configuration
    )
}

fun Collection<ProfileFieldData>.toProfileFieldsEntityList() = this.map{it.toEntity()}


/**
 * Widening the Int id to Long loses nothing, so an id survives the round trip back through
 * `ProfileFieldEntity.toData`.
 */
fun ProfileFieldData.toEntity(): ProfileFieldEntity {
    return ProfileFieldEntity(
        unitId = this.unitId,
        fieldId = this.id.toLong(),
        name = this.name,
        value = this.value
    )
}

fun Collection<GroupData>.toGroupEntityList() = this.map{ it.toEntity() }

fun GroupData.toEntity(): GroupEntity {
    return GroupEntity(
        id = this.id,
        name = this.name,
        iconUrl = this.iconUrl,
        unitIds = this.unitIds
    )
}
