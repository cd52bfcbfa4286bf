/*
 * Converts navigation menu items between domain and presentation types in both directions. It
 * passes id, position and the three flags by position, so both constructors must keep the same
 * parameter order. The collection versions keep the input order.
 */
package com.jalberix.wialon.presentation.mapper

import com.jalberix.wialon.domain.entities.menu.NavigationMenuItem
import com.jalberix.wialon.presentation.model.NavigationMenuItemModel

fun Collection<NavigationMenuItem>.toModel(): List<NavigationMenuItemModel> {
    return map { it.toModel() }
}

fun NavigationMenuItem.toModel() = NavigationMenuItemModel(
    id, position, isVisible, isCanHide, isAvailable
)

fun Collection<NavigationMenuItemModel>.toDomain(): List<NavigationMenuItem> {
    return map { it.toDomain() }
}

fun NavigationMenuItemModel.toDomain() = NavigationMenuItem(
    id, position, isVisible, isCanHide, isAvailable
)
