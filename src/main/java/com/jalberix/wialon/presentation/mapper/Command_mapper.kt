/*
 * Copies the domain command field's label, type, limits, validation flags and value, one to one,
 * into the presentation-layer Field.
 */
package com.jalberix.wialon.presentation.mapper

import com.jalberix.wialon.presentation.commands.Field

fun com.jalberix.wialon.domain.interactor.commands.Field.toPresentation() = Field(
    label,
    type,
    title,
    defaultValue,
    validate,
    min,
    max,
    maxLength,
    required,
    value
)
