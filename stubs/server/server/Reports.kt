// Stand-in tracking server (see TrackingServer.kt): resources with their report templates and
// geofences, and reports computed from the units' messages (the "history" of History.kt) and
// exported as a plain PDF written here.
package server

import com.google.gson.JsonArray
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

val TrackingServer.resources: List<JsonObject> get() = data.getAsJsonArray("resources").map { it.asJsonObject }

/** The access the user has to a resource: its "acl" entry for the user, 0 without one. */
internal fun JsonObject.access(user: JsonObject) = getAsJsonObject("acl")[user["item"].asJsonObject["id"].asString]?.asLong ?: 0L

/** The resource of this id that the call's user has access to, with all the access bits asked for: else error 7. */
internal fun TrackingServer.resource(call: Call, id: Long?, bits: Long = 0L) = resources.firstOrNull {
    it["id"].asLong == id && it.access(call.user).let { acl -> acl != 0L && acl and bits == bits }
} ?: throw ServerError(7)

/** The access bit that lets a user execute a resource's report templates. */
private const val EXECUTE_REPORTS = 0x20000L

/** The resources the user has access to, as the user sees them ("uacl" is the user's access). */
fun TrackingServer.resourcesOf(user: JsonObject) = resources.filter { it.access(user) != 0L }.map { resource ->
    resource.deepCopy().apply {
        remove("acl")
        addProperty("uacl", resource.access(user))
    }
}

/** A template is removed from a resource: it is told to every session. */
fun TrackingServer.removeReportTemplate(resourceId: Long, templateId: Long) = synchronized(this) {
    resources.first { it["id"].asLong == resourceId }.getAsJsonObject("rep").remove("$templateId")
    changes.add(resourceId to JsonObject().apply { add("repu", JsonArray().apply { add(templateId); add(JsonNull.INSTANCE) }) })
}

/** An executed report: its title and the rows of its one table. */
private class Report(val title: String, val objectName: String, val from: Long, val to: Long, val rows: List<List<String>>)

internal fun TrackingServer.registerReports() {
    val results = mutableMapOf<String, Report>()

    services["report/get_report_data"] = { call ->
        val resource = resource(call, call.params["itemId"].asLong)
        val templates = resource.getAsJsonObject("rep")
        JsonArray().apply {
            call.params.getAsJsonArray("col").mapNotNull { templates[it.asString]?.asJsonObject }.forEach { template ->
                val bind = template.getAsJsonObject("bind") ?: JsonObject()
                val byGroups = bind.getAsJsonArray("avl_unit_group")?.flatMap { id -> groups.first { it["id"] == id }.getAsJsonArray("u") }
                add(JsonObject().apply {
                    add("id", template["id"])
                    add("n", template["n"])
                    add("ct", template["ct"])
                    addProperty("params", JsonObject().apply {
                        add("bind", bind)
                        byGroups?.let { add("bindGr", JsonArray().apply { it.forEach { id -> add(id) } }) }
                    }.toString())
                })
            }
        }
    }
    services["report/cleanup_result"] = { call ->
        call.user
        results.remove(call.sid)
        JsonObject().apply { addProperty("error", 0) }
    }
    services["report/exec_report"] = { call ->
        val resource = resource(call, call.params["reportResourceId"].asLong, EXECUTE_REPORTS)
        val template = resource.getAsJsonObject("rep")[call.params["reportTemplateId"].asString]?.asJsonObject ?: throw ServerError(4)
        val objectId = call.params["reportObjectId"].asLong
        val interval = call.params.getAsJsonObject("interval")
        val from = interval["from"].asLong
        val to = interval["to"].asLong
        fun zones(key: String) = resource(call, objectId).getAsJsonObject(key)[call.params["reportObjectSecId"].asString]?.asJsonObject ?: throw ServerError(4)
        val (name, objectUnits, area) = when (template["ct"].asString) {
            "avl_unit" -> units.firstOrNull { it["id"].asLong == objectId }?.let { Triple(it["nm"].asString, listOf(it), emptyList<JsonObject>()) }
                ?: throw ServerError(4)
            "avl_unit_group" -> groups.firstOrNull { it["id"].asLong == objectId }?.let { group ->
                Triple(group["nm"].asString, group.getAsJsonArray("u").map { unit(it.asLong) }, emptyList<JsonObject>())
            } ?: throw ServerError(4)
            "avl_geozone" -> zones("zl").let { Triple(it["n"].asString, units, listOf(it)) }
            "avl_geozones_group" -> zones("zg").let { group ->
                Triple(group["n"].asString, units, group.getAsJsonArray("zns").map { resource.getAsJsonObject("zl")[it.asString].asJsonObject })
            }
            else -> throw ServerError(4)
        }
        fun inside(message: JsonObject) = area.isEmpty() || area.any { it.contains(message) }
        // A row for each unit with messages in the interval (and the area): their count, the
        // mileage between them (km) and the top speed.
        val rows = objectUnits.mapNotNull { unit ->
            val messages = data.getAsJsonObject("history").getAsJsonObject(unit["id"].asString)?.getAsJsonArray("messages")
                ?.map { it.asJsonObject }.orEmpty().filter { it["t"].asLong in from..to }
            val found = messages.filter(::inside)
            if (found.isEmpty()) null else listOf(unit["nm"].asString, "${found.size}",
                "%.2f".format(Locale.US, messages.zipWithNext().filter { (a, b) -> inside(a) && inside(b) }.sumOf { (a, b) -> distance(a.place(), b.place()) / 1000 }),
                "${found.maxOf { it["s"].asInt }}")
        }
        results[call.sid!!] = Report(template["n"].asString, name, from, to, rows)
        JsonObject().apply {
            // The result always has at most one table and empty stats and attachments, because the
            // template's own table and column settings are never read, whereas the real server
            // builds the tables and stats that the template defines.
            add("reportResult", JsonObject().apply {
                add("tables", JsonArray().apply {
                    if (rows.isNotEmpty()) add(JsonObject().apply {
                        addProperty("label", template["n"].asString)
                        addProperty("rows", rows.size)
                    })
                })
                add("stats", JsonArray())
                add("attachments", JsonArray())
            })
        }
    }
    /**
     * Only PDF is exported here, as plain lines of text rather than a laid-out table, and any
     * other format gives error 4, although the real server also exports formats such as HTML and
     * XLS.
     */
    files["report/export_result"] = { call ->
        call.user
        val report = results[call.sid] ?: throw ServerError(5)
        val size = when (call.params["pageOrientation"]?.asString) {
            "portrait" -> 595 to 842
            "landscap" -> 842 to 595
            else -> throw ServerError(4)
        }
        if (call.params["format"]?.asInt != PDF) throw ServerError(4)
        val time = SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
        pdf(size, listOf(report.title, report.objectName, "${time.format(report.from * 1000)} - ${time.format(report.to * 1000)} UTC", "",
            "Object | Messages | Mileage, km | Max speed, km/h") + report.rows.map { it.joinToString(" | ") })
    }
}

/** The export format of a PDF file. */
private const val PDF = 2

/** Whether the message lies within the geofence's bounds. */
private fun JsonObject.contains(message: JsonObject) = getAsJsonObject("b").let {
    message["x"].asDouble in it["min_x"].asDouble..it["max_x"].asDouble && message["y"].asDouble in it["min_y"].asDouble..it["max_y"].asDouble
}

/** A message's position (latitude, longitude). */
private fun JsonObject.place() = this["y"].asDouble to this["x"].asDouble

/** A one-page PDF of the page size given (points) that shows the lines in Helvetica. */
private fun pdf(size: Pair<Int, Int>, lines: List<String>): ByteArray {
    val text = lines.joinToString(" T*\n", "BT /F1 12 Tf 16 TL 40 ${size.second - 50} Td\n", " T*\nET") {
        "(" + it.map { c -> if (c.code in 32..126) c else '?' }.joinToString("").replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)") + ") Tj"
    }
    val objects = listOf(
        "<< /Type /Catalog /Pages 2 0 R >>",
        "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
        "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 ${size.first} ${size.second}] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
        "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
        "<< /Length ${text.length} >>\nstream\n$text\nendstream"
    )
    val out = StringBuilder("%PDF-1.4\n")
    val offsets = objects.mapIndexed { i, body -> out.length.also { out.append("${i + 1} 0 obj\n$body\nendobj\n") } }
    val xref = out.length
    out.append("xref\n0 ${objects.size + 1}\n0000000000 65535 f \n")
    offsets.forEach { out.append("%010d 00000 n \n".format(it)) }
    out.append("trailer\n<< /Size ${objects.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
    return out.toString().toByteArray(Charsets.US_ASCII)
}
