// Stands in for Yandex MapKit, which no registry serves: it keeps what the app gives it and draws nothing.
package com.yandex.mapkit.tiles;

import com.yandex.mapkit.TileId;
import com.yandex.mapkit.Version;

/** Gives the address of a layer's tile. */
public interface UrlProvider {
    String formatUrl(TileId tileId, Version version);
}
