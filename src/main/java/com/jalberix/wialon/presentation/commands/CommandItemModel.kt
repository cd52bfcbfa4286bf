package com.jalberix.wialon.presentation.commands

import com.jalberix.wialon.domain.entities.AppUnit

/** A command of the list: the units that take it, and those that don't. */
class CommandItemModel(val ids: LongArray, val name: String, val notAvailableFor: List<AppUnit>, val hasParams: Boolean)
