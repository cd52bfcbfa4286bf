/*
 * Turns stored layer numbers into the Layers enum and into display names from the map_layer_names
 * string array. The array is indexed by enum ordinal, so its entries must stay in the enum's
 * order.
 */
package com.jalberix.wialon.presentation.map.base

import android.content.Context
import com.jalberix.wialon.R

object MapLayers {

    enum class Layers(val layer: Int) {
        JALBERIX_MAPS(0),
        YANDEX(1)
    }

    /** Unknown ids are the first layer. */
    fun fromInt(layer: Int) = Layers.values().firstOrNull { it.layer == layer } ?: Layers.JALBERIX_MAPS

    fun getLayerName(layer: Int, context: Context): String =
        context.resources.getStringArray(R.array.map_layer_names)[fromInt(layer).ordinal]

    /** The layer of a name getLayerName gave, or the first layer. */
    fun getLayerIndex(name: String, context: Context) =
        Layers.values().firstOrNull { getLayerName(it.layer, context) == name }?.layer ?: Layers.JALBERIX_MAPS.layer
}
