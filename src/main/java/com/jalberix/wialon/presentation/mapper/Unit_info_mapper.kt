/*
 * Converts domain sensors, parameters and profile fields into presentation models by copying their
 * fields one to one. A sensor's value can be replaced by passing another value, and it defaults to
 * the sensor's own.
 */
package com.jalberix.wialon.presentation.mapper

import com.jalberix.wialon.domain.entities.Parameter
import com.jalberix.wialon.domain.entities.ProfileField
import com.jalberix.wialon.domain.entities.Sensor
import com.jalberix.wialon.presentation.model.ParameterModel
import com.jalberix.wialon.presentation.model.ProfileFieldModel
import com.jalberix.wialon.presentation.model.SensorModel

fun Sensor.toPresentation(value: String? = this.value) =
    SensorModel(unitId, sensorId, name, type, description, metrics, sensorFlags, parameter, configuration, pos, value)

fun Parameter.toPresentation() = ParameterModel(name, value, time)

fun ProfileField.toPresentation() = ProfileFieldModel(id, name, value)
