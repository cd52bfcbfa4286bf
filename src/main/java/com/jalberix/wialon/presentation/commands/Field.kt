package com.jalberix.wialon.presentation.commands

/** A field of a command's parameters screen; value holds the JSON text of its choices, if any. */
class Field(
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
