/*
 * Holds a navigation menu entry's id, order, and its visibility and availability flags.
 */
package com.jalberix.wialon.presentation.model

data class NavigationMenuItemModel(
    val id: Int,
    val position: Int,
    val isVisible: Boolean,
    val isCanHide: Boolean,
    val isAvailable: Boolean
)
