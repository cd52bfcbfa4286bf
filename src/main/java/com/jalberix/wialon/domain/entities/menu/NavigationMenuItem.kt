package com.jalberix.wialon.domain.entities.menu

/**
 * A tab of the root screen: its id, its place, whether it shows, whether the user may hide it and
 * whether the user's services allow it.
 */
data class NavigationMenuItem(
    val id: Int,
    val position: Int,
    val isVisible: Boolean,
    val isCanHide: Boolean,
    val isAvailable: Boolean
)
