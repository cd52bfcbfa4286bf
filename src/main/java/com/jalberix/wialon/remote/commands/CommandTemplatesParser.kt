/*
 * Maps each CommandTemplate to a CommandTemplateData, keeping the order of the templates and of
 * their fields, with one FieldData per field.
 */
package com.jalberix.wialon.remote.commands

import com.jalberix.wialon.data.repository.command.CommandTemplateData
import com.jalberix.wialon.data.repository.command.FieldData

/**
 * Templates as the data layer keeps them: a field's default is its "defaultValue", its value the
 * JSON text of its "value" array (the choices).
 */
object CommandTemplatesParser {

    fun parse(response: List<CommandTemplate>) = response.map { template ->
        CommandTemplateData(template.name, template.props.map {
            // FieldData takes defaultValue last, after mandatory, while Field takes it first;
            // defValue is passed as a separate argument of its own.
            FieldData(it.label, it.type, it.title, it.defValue, it.validator, it.min, it.max, it.maxLength, it.mandatory, it.defaultValue)
        })
    }
}
