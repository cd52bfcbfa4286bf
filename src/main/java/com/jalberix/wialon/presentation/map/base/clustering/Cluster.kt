package com.jalberix.wialon.presentation.map.base.clustering

/**
 * Markers shown as one, for being too close on the screen to tell apart.
 */
class Cluster<T>(val items: List<T>)
