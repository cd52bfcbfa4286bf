/*
 * Maps items both ways between the domain Item and the presentation ItemModel. It copies id, name,
 * icon, group flag and unit ids by name, and works for single items and for collections.
 */
package com.jalberix.wialon.presentation.mapper

import com.jalberix.wialon.domain.entities.Item
import com.jalberix.wialon.presentation.model.ItemModel

fun Item.toModel() = ItemModel(
    id = id,
    name = name,
    iconUrl = iconUrl,
    isGroup = isGroup,
    unitsIds = unitsIds
)

fun Collection<Item>.toModel(): List<ItemModel> {
    return map {
        it.toModel()
    }
}

fun ItemModel.toDomain() = Item(
    id = id,
    name = name,
    iconUrl = iconUrl,
    isGroup = isGroup,
    unitsIds = unitsIds
)

fun List<ItemModel>.toDomain(): List<Item> {
    return map {
        it.toDomain()
    }
}
