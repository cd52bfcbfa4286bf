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

/**
 * Each array element is one template. Its "params" field holds a JSON string that is parsed a
 * second time to read the "bind" and "bindGr" bindings.
 */
class ReportDetailsParser(gson : Gson): ResponseParser<List<ReportTemplateDetailsData>>(gson) {
    @Suppress("LocalVariableName")
    override fun parse(je: JsonElement?): RemoteResponse<List<ReportTemplateDetailsData>> {
        val gson = Gson()

        // An error reply is returned before the array cast, which would otherwise throw on an
        // error object.
        parseError(je)?.run {
            return RemoteResponse(error = this)
        }

        // Assumes a top-level array. Any other shape makes asJsonArray throw.
        val _ja = je!!.asJsonArray
        val _result = mutableListOf<ReportTemplateDetailsData>()
        for (jo in _ja) {
            val _rtdm = gson.fromJson(jo, ReportTemplateDetailsModel::class.java)
            val _mjsParams = JsonParser().parse(_rtdm.params)

            // Every binding starts as null. A key that is absent, JSON null or an empty array
            // leaves its field null, never an empty list.
            val _rtbd = ReportBindingModel(null, null, null, null, null)

            @Suppress("ConvertTwoComparisonsToRangeCheck")
            if (!(_mjsParams.isJsonNull) && _mjsParams.asJsonObject.has("bind")) {
                if (!_mjsParams.asJsonObject["bind"].isJsonNull) {
                    val _joBind = _mjsParams.asJsonObject["bind"].asJsonObject
                    if (_joBind.has("avl_unit")) {
                        val _lst = arrayListOf<Long>()
                        if (!_joBind["avl_unit"].isJsonNull) {
                            if (_joBind["avl_unit"].asJsonArray.size() > 0) {
                                for (mj in _joBind["avl_unit"].asJsonArray) {
                                    // Unit and unit-group ids must be numeric. A non-numeric entry
                                    // makes asLong throw and aborts the whole parse.
                                    _lst.add(mj.asLong)
                                }
                                _rtbd.unitBindings = _lst
                            }
                        }
                    }
                    if (_joBind.has("avl_unit_group")) {
                        val _lst = arrayListOf<Long>()
                        if (!_joBind["avl_unit_group"].isJsonNull) {
                            if (_joBind["avl_unit_group"].asJsonArray.size() > 0) {
                                for (mj in _joBind["avl_unit_group"].asJsonArray) {
                                    _lst.add(mj.asLong)
                                }
                                _rtbd.groupBindings = _lst
                            }
                        }
                    }
                    if (_joBind.has("avl_geozone")) {
                        // Geozone ids are kept as strings, unlike unit ids.
                        val _lst = arrayListOf<String>()
                        if (!_joBind["avl_geozone"].isJsonNull) {
                            if (_joBind["avl_geozone"].asJsonArray.size() > 0) {
                                for (mj in _joBind["avl_geozone"].asJsonArray) {
                                    _lst.add(mj.asString)
                                }
                                _rtbd.geoFencesBinding = _lst
                            }
                        }
                    }
                    if (_joBind.has("avl_geozones_group")) {
                        val _lst = arrayListOf<String>()
                        if (!_joBind["avl_geozones_group"].isJsonNull) {
                            if (_joBind["avl_geozones_group"].asJsonArray.size() > 0) {
                                for (mj in _joBind["avl_geozones_group"].asJsonArray) {
                                    _lst.add(mj.asString)
                                }
                                _rtbd.geoFencesGroupBinding = _lst
                            }
                        }
                    }
                }
            }

            // Units bound through unit groups
            @Suppress("ConvertTwoComparisonsToRangeCheck")
            if (!(_mjsParams.isJsonNull) && _mjsParams.asJsonObject.has("bindGr")) {
                // "bindGr" is a flat array of unit ids, not group ids.
                if (!_mjsParams.asJsonObject["bindGr"].isJsonNull) {
                    val _jaBindGr = _mjsParams.asJsonObject["bindGr"].asJsonArray
                    val _listBindGr = mutableListOf<Long>()
                    if (_jaBindGr.size() > 0) {
                        for (mjObj in _jaBindGr) {
                            _listBindGr.add(mjObj.asLong)
                        }
                        _rtbd.unitsByGroupBinding = _listBindGr
                    }
                }
            }

            // The binding is converted first so it can be attached to the template. Result order
            // matches the response array.
            val _freeRTB = toData(_rtbd)
            val _rtd = toData(_rtdm, _freeRTB)
            _result.add(_rtd)
        }

        return RemoteResponse(value = _result)
    }
}
