package com.jalberix.wialon.presentation.notifications

import com.jalberix.wialon.domain.entities.NotificationDomainEntity
import com.jalberix.wialon.presentation.mapper.toDomain
import com.jalberix.wialon.presentation.mapper.toModel

/** The template's resource is found by its id (a new one goes to the user's first resource). */
fun NotificationsTemplatesItemModel.toDomain() =
    NotificationDomainEntity(id, 0, name, text, flags, items.toDomain(), actions, controlType, controlParameters)

fun NotificationDomainEntity.toModel(measure: Int) =
    NotificationsTemplatesItemModel(id, name, text, flags, items.toModel(), actions, controlType, controlParameters, measure)
