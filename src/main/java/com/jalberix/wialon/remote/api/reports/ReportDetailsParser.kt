/*
 * Turns a server reply listing report templates into template data with their object bindings. An
 * error reply is returned at once. Otherwise each array element is decoded into a template model,
 * and its params string is parsed again as JSON to read the "bind" object and the "bindGr" array.
 * The ids found fill one binding per template, which is converted and attached to its template,
 * keeping the reply's order.
 */
package com.jalberix.wialon.remote.api.reports

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.jalberix.wialon.data.repository.reports.ReportTemplateDetailsData
import com.jalberix.wialon.remote.api.RemoteResponse
import com.jalberix.wialon.remote.api.ResponseParser
import com.jalberix.wialon.remote.api.parseError
import com.jalberix.wialon.remote.item.toData
import com.jalberix.wialon.remote.model.reports.ReportBindingModel
import com.jalberix.wialon.remote.model.reports.ReportTemplateDetailsModel

class ReportDetailsParser(gson : Gson): ResponseParser<List<ReportTemplateDetailsData>>(gson) {
    override fun parse(je: JsonElement?): RemoteResponse<List<ReportTemplateDetailsData>> {
        val gson = Gson()

        parseError(je)?.run {
            return RemoteResponse(error = this)
        }

        // Reached only when parseError found nothing; if the reply is not an array, asJsonArray
        // throws IllegalStateException rather than returning an error response.
        val ja = je!!.asJsonArray
        val result = mutableListOf<ReportTemplateDetailsData>()
        for (jo in ja) {
            val model = gson.fromJson(jo, ReportTemplateDetailsModel::class.java)
            // params holds JSON text inside a string field, so it needs a second parse; the result
            // must be null or an object, since the checks below call asJsonObject on any non-null
            // value.
            val params = JsonParser().parse(model.params)

            // All five bindings start as null and each is set only from a present, non-null,
            // non-empty array, so a missing key, a null and [] all leave it null; for example,
            // "avl_unit": [12, 34] gives unitBindings [12, 34].
            val binding = ReportBindingModel(null, null, null, null, null)

            @Suppress("ConvertTwoComparisonsToRangeCheck")
            if (!(params.isJsonNull) && params.asJsonObject.has("bind")) {
                if (!params.asJsonObject["bind"].isJsonNull) {
                    val bind = params.asJsonObject["bind"].asJsonObject
                    if (bind.has("avl_unit")) {
                        val ids = arrayListOf<Long>()
                        if (!bind["avl_unit"].isJsonNull) {
                            if (bind["avl_unit"].asJsonArray.size() > 0) {
                                for (id in bind["avl_unit"].asJsonArray) {
                                    ids.add(id.asLong)
                                }
                                binding.unitBindings = ids
                            }
                        }
                    }
                    if (bind.has("avl_unit_group")) {
                        val ids = arrayListOf<Long>()
                        if (!bind["avl_unit_group"].isJsonNull) {
                            if (bind["avl_unit_group"].asJsonArray.size() > 0) {
                                for (id in bind["avl_unit_group"].asJsonArray) {
                                    ids.add(id.asLong)
                                }
                                binding.groupBindings = ids
                            }
                        }
                    }
                    // Geozone ids and geozone group ids are read as strings, while unit and unit
                    // group ids go through asLong, which throws on a non-numeric id.
                    if (bind.has("avl_geozone")) {
                        val ids = arrayListOf<String>()
                        if (!bind["avl_geozone"].isJsonNull) {
                            if (bind["avl_geozone"].asJsonArray.size() > 0) {
                                for (id in bind["avl_geozone"].asJsonArray) {
                                    ids.add(id.asString)
                                }
                                binding.geoFencesBinding = ids
                            }
                        }
                    }
                    if (bind.has("avl_geozones_group")) {
                        val ids = arrayListOf<String>()
                        if (!bind["avl_geozones_group"].isJsonNull) {
                            if (bind["avl_geozones_group"].asJsonArray.size() > 0) {
                                for (id in bind["avl_geozones_group"].asJsonArray) {
                                    ids.add(id.asString)
                                }
                                binding.geoFencesGroupBinding = ids
                            }
                        }
                    }
                }
            }

            // Units bound through unit groups
            @Suppress("ConvertTwoComparisonsToRangeCheck")
            if (!(params.isJsonNull) && params.asJsonObject.has("bindGr")) {
                if (!params.asJsonObject["bindGr"].isJsonNull) {
                    // bindGr is a flat array of unit ids, and it follows the same non-null,
                    // non-empty rule.
                    val bindGr = params.asJsonObject["bindGr"].asJsonArray
                    val unitIds = mutableListOf<Long>()
                    if (bindGr.size() > 0) {
                        for (id in bindGr) {
                            unitIds.add(id.asLong)
                        }
                        binding.unitsByGroupBinding = unitIds
                    }
                }
            }

            // The binding is converted first because the template conversion takes the converted
            // binding as an argument.
            val bindingData = toData(binding)
            val templateData = toData(model, bindingData)
            result.add(templateData)
        }

        return RemoteResponse(value = result)
    }
}
