package com.jalberix.wialon.remote.item

import com.jalberix.wialon.data.model.UserData
import com.jalberix.wialon.remote.model.Features
import com.jalberix.wialon.remote.model.Item

fun Item.toUserData(features: Features) = UserData(
    id = id ?: 0,
    name = name ?: "",
    resourceId = resourceId,
    measureSystem = measureSystem ?: 0,
    property = property,
    features = features
)
