/*
 * A command type's template and its input fields. Each field has a label, type, default,
 * validation text, numeric bounds, length limit and a required flag.
 */
package com.jalberix.wialon.data.repository.command

class CommandTemplateData(val type: String, val fields: List<FieldData>)

class FieldData(
    val label: String?,
    val type: String?,
    val title: String?,
    val defaultValue: String?,
    val validate: String?,
    val min: Double?,
    val max: Double?,
    val maxLength: Int?,
    val required: Boolean,
    val value: String?
)
