/*
 * A command's template: a name, plus a props list that starts empty and is filled after
 * construction, because only the list reference itself is final.
 */
package com.jalberix.wialon.remote.commands

/** A command's template: its fields to fill in. */
class CommandTemplate(val name: String) {
    val props = mutableListOf<Field>()
}

/** A field of a command template. */
class Field(
    val defaultValue: String?,
    val label: String?,
    val type: String?,
    val title: String?,
    val defValue: String?,
    val validator: String?,
    val min: Double?,
    val max: Double?,
    val maxLength: Int?,
    val mandatory: Boolean
)
