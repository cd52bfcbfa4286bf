/*
 * A Gson-mapped event from a unit's history, keyed by short JSON names. Its position reuses
 * Position, so the coordinates and their time follow that class. trigger stays null when the JSON
 * has no trigger key.
 */
package com.jalberix.wialon.remote.parser.history

import com.google.gson.annotations.SerializedName
import com.jalberix.wialon.remote.model.Position

/**
 * An event registered in a unit's history (e.g. by a notification): time (s), where, its text and,
 * for a geofence, whether the unit came in (0) or went out (1).
 */
class RegisteredEvent {
    @SerializedName("t") var time: Long = 0
    @SerializedName("pos") var position: Position? = null
    @SerializedName("et") var text: String? = null
    @SerializedName("trigger") var trigger: Int? = null
}
