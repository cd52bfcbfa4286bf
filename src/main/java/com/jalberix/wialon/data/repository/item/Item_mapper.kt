/*
 * Extension functions that map data-layer models to domain entities. The collection mappers apply
 * the single-object mappers element by element, and the full unit mapper nests calls for position,
 * sensors, profile fields, parameters and video timeline. Icon URLs get the session id appended as
 * a sid query parameter. A full AppUnit shows direction only when showDirection is requested, a
 * position with a time exists, speed is above zero and that position is less than 3600 seconds
 * older than server time. Parameters are mapped only when parameterAvailable is true, and a driver
 * or trailer with a null name, phone or id throws.
 */
package com.jalberix.wialon.data.repository.item

import com.google.gson.JsonParser
import com.jalberix.wialon.data.model.GroupData
import com.jalberix.wialon.data.model.ParameterData
import com.jalberix.wialon.data.model.PositionData
import com.jalberix.wialon.data.model.ProfileFieldData
import com.jalberix.wialon.data.model.ResourceData
import com.jalberix.wialon.data.model.SensorData
import com.jalberix.wialon.data.model.VideoTimelineModel
import com.jalberix.wialon.data.model.item.UnitData
import com.jalberix.wialon.data.utils.ServerTime
import com.jalberix.wialon.domain.entities.AppUnit
import com.jalberix.wialon.domain.entities.Group
import com.jalberix.wialon.domain.entities.Parameter
import com.jalberix.wialon.domain.entities.Position
import com.jalberix.wialon.domain.entities.ProfileField
import com.jalberix.wialon.domain.entities.Resource
import com.jalberix.wialon.domain.entities.Sensor
import com.jalberix.wialon.domain.entities.SimpleUnit
import com.jalberix.wialon.domain.entities.TimelineSegmentDomain
import com.jalberix.wialon.domain.entities.VideoTimelineDomain

// Converts collections of data model objects to domain models

fun Collection<UnitData>.toAppUnitList(
    sid: String,
    measure: Int,
    serverTime: ServerTime,
    showDirection: Boolean,
    parameterAvailable: Boolean
): List<AppUnit> = map { it.toDomain(sid, measure, serverTime, showDirection, parameterAvailable) }

/**
 * Each parameter keeps its name and value, and its at timestamp becomes time.
 */
fun Collection<ParameterData>.toDomainParameters(): List<Parameter> =
    map { it.toDomainParameter() }

fun Collection<ProfileFieldData>.toProfileFieldDomain(): List<ProfileField> =
    map { it.toDomain() }

fun Collection<SensorData>.toDomain(): List<Sensor> =
    map { it.toDomain() }

/**
 * sid is passed through so that each group's icon URL carries the session id.
 */
fun Collection<GroupData>.toGroupList(sid: String): List<Group> =
    map { it.toDomain(sid) }

/**
 * Builds the lightweight SimpleUnit form rather than the full AppUnit for each unit.
 */
fun Collection<UnitData>.toSimpleUnitList(sid: String): List<SimpleUnit> =
    map { it.toDomain(sid) }

fun Collection<ResourceData>.toResourcesList(): List<Resource> =
    map { it.toDomain() }

// Converts single data model objects to domain models

fun UnitData.toDomain(sid: String, measure: Int, serverTime: ServerTime, showDirection: Boolean, parameterAvailable: Boolean): com.jalberix.wialon.domain.entities.AppUnit = com.jalberix.wialon.domain.entities.AppUnit(
    id,
    uid,
    name ?: "",
    hardware,
    firstPhoneNumber,
    secondPhoneNumber,
    "$iconUrl?sid=$sid",
    changeIconCounter,
    userAccessLevel,
    measureSystem,
    measure,
    position?.toDomain(),
    mileageCounter,
    engineHoursCounter,
    gprsCounter,
    sensor?.toDomain(),
    profileFields?.toProfileFieldDomain(),
    drivers?.map { Pair(it.name!!, it.phone!!) },
    trailers?.map { Pair(it.name!!, it.id!!) },
    if(parameterAvailable) parameters?.toDomainParameters() else null,
    customFields,
    adminFields,
    property?.imageRotation,
    showDirection = showDirection &&
            position != null && position?.time != null &&
            position?.speed!! > 0 &&
            serverTime.time - position!!.time < 60*60,
    serverTime = com.jalberix.wialon.domain.entities.ServerTime(serverTime.time, serverTime.timeZone),
    unitConnectionStatus = unitConnectionStatus,
    messageTime = messageTime,
    videoChannelMask = property?.videoChannelMask,
    videoChannelMaskUser = property?.videoChannelMaskUserOverride,
    videoTimelineDomain = property?.videoTimeline?.toDomainVideoTimeline(),
    videoCameras = property?.videoCameras
)

/**
 * A null name becomes an empty string, and an iconUrl u becomes u?sid= followed by the session id.
 */
fun UnitData.toDomain(sid: String) = com.jalberix.wialon.domain.entities.SimpleUnit(
    id = id,
    name = name.orEmpty(),
    iconUrl = "$iconUrl?sid=$sid"
)

/**
 * configuration is parsed twice as a JSON object string, once to read the optional appear_in_popup
 * boolean and once for the pos integer; a missing key yields null, while text that is not a JSON
 * object throws.
 */
fun SensorData.toDomain(): Sensor =
    Sensor(
        unitId = unitId,
        sensorId = sensorId,
        name = name,
        type = type,
        description = description,
        metrics = metrics,
        sensorFlags = sensorFlags,
        parameter = parameter,
        configuration = JsonParser().parse(configuration).asJsonObject.get("appear_in_popup")?.asBoolean,
        pos = JsonParser().parse(configuration).asJsonObject.get("pos")?.asInt,
        value = value
    )

/**
 * Copies id, name and unit ids; only the icon URL gains the sid parameter.
 */
fun GroupData.toDomain(sid: String): Group =
    Group(
        id = id,
        name = name,
        iconUrl = "$iconUrl?sid=$sid",
        unitIds = unitIds
    )

/**
 * Field-for-field copy, so time keeps the same units as in the data model.
 */
fun PositionData.toDomain(): Position =
    Position(
        latitude = latitude,
        longitude = longitude,
        altitude = altitude,
        speed = speed,
        course = course,
        satellitesCount = satellitesCount,
        time = time,
        flag = flag
    )

fun ParameterData.toDomainParameter(): Parameter =
    Parameter(
        name = name,
        value = value,
        time = at
    )

fun ProfileFieldData.toDomain(): ProfileField =
    ProfileField(
        id = id,
        name = name,
        value = value
    )

/**
 * Only the id is carried over to the domain Resource.
 */
fun ResourceData.toDomain(): Resource =
    Resource(
        id = id
    )

/**
 * Copies the timeline's update, start and end times, and turns each segment into a
 * TimelineSegmentDomain with the same start and end times.
 */
fun VideoTimelineModel.toDomainVideoTimeline(): VideoTimelineDomain =
    VideoTimelineDomain(
        update_time = updateTime,
        start_time = startTime,
        end_time = endTime,
        timelines = timelines.map { timeline ->
            TimelineSegmentDomain(
                start_time = timeline.start_time,
                end_time = timeline.end_time
            )
        }
    )
