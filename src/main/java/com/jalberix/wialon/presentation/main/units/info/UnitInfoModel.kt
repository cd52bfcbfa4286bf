package com.jalberix.wialon.presentation.main.units.info

import com.jalberix.wialon.presentation.model.ParameterModel
import com.jalberix.wialon.presentation.model.ProfileFieldModel
import com.jalberix.wialon.presentation.model.SensorModel
import com.jalberix.wialon.presentation.model.UnitModel

/**
 * What the info tab shows of a unit: its state, sensors with their current values, last message
 * parameters, fields (name to value), drivers (name to phone) and trailers' names.
 */
class UnitInfoModel(
    val unit: UnitModel,
    val sensors: List<SensorModel>,
    val parameters: List<ParameterModel>,
    val profileFields: List<ProfileFieldModel>,
    val customFields: List<Pair<String, String>>,
    val adminFields: List<Pair<String, String>>,
    val drivers: List<Pair<String, String>>,
    val trailers: List<String>
)
