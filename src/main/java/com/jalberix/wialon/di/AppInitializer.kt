package com.jalberix.wialon.di

import javax.inject.Inject

/**
 * What the app sets up once, when it starts.
 */
class AppInitializer @Inject constructor() {

    fun initialize() {
    }
}
