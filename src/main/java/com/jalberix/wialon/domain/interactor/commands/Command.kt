/*
 * Holds command data as plain values; only CommandTemplate.fields is mutable, so a template is
 * built with its type and then filled field by field.
 */
package com.jalberix.wialon.domain.interactor.commands

/**
 * A command units take: its name, type, link type, access level, parameters and, when loaded, its
 * template of fields to fill in.
 */
class Command(
    val name: String,
    val commandType: String,
    val connectionType: String,
    val accessLevel: Long,
    val params: String,
    val template: CommandTemplate?
)

class CommandTemplate(val type: String) {
    val fields = mutableListOf<Field>()
}

/**
 * Every attribute but required may be null, so readers must handle absent labels, limits and
 * values.
 */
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
