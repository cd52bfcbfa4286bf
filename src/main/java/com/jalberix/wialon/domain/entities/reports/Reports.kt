package com.jalberix.wialon.domain.entities.reports

import com.jalberix.wialon.domain.entities.AppUnit
import com.jalberix.wialon.domain.entities.Group
import com.jalberix.wialon.domain.entities.geofences.GeoFenceDomainEntity
import com.jalberix.wialon.domain.entities.geofences.GeoFencesGroup

/** The kind of object a report template is executed over. */
enum class ItemType { UNITS, GROUPS, GEOFENCES, GEOFENCES_GROUPS }

/** What a template is bound to; null where it is bound to nothing of that kind. */
class Bindings(
    val unitBindings: List<Long>?,
    val groupBindings: List<Long>?,
    val unitsByGroupBindings: List<Long>?,
    val geoFencesBinding: List<String>?,
    val geoFencesGroupBinding: List<String>?
)

/** A report template of a resource. */
class Template(val id: Long, val itemType: ItemType, val name: String, val resourceId: Long, val bindings: Bindings?)

/** The objects a report can be built for. */
class ItemsForReports(
    val units: List<AppUnit>,
    val groups: List<Group>,
    val geoFenceDomainEntities: List<GeoFenceDomainEntity>,
    val geoFencesGroup: List<GeoFencesGroup>
)

/** A built report: the path of its PDF file. */
class ReportResult(val file: String)
