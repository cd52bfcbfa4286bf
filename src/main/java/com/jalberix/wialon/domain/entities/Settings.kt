package com.jalberix.wialon.domain.entities

/**
 * blockScreenMode: 0 keeps the screen on while charging, 1 never locks, 2 locks as usual.
 */
data class Settings(val blockScreenMode: Int)
