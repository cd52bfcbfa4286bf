/*
 * Makes a 24 dp round bitmap whose colour comes from the event's raw type, mapped through
 * EventType.fromInt.
 */
package com.jalberix.wialon.presentation.main.units.history

import android.content.Context
import android.graphics.Bitmap
import com.jalberix.wialon.R
import com.jalberix.wialon.domain.entities.UnitEvent
import com.jalberix.wialon.presentation.map.base.entities.EventType
import com.jalberix.wialon.presentation.support.circleBitmap
import com.jalberix.wialon.presentation.support.dpToPx
import com.jalberix.wialon.presentation.support.getColor

/**
 * The pin of a one-point history event: a dot in the colour of its kind.
 */
fun createEventMarkerBitmap(context: Context, event: UnitEvent): Bitmap = circleBitmap(
    dpToPx(24f), getColor(context, when (EventType.fromInt(event.type)) {
        // Parking, fueling, theft and registered events have colours of their own, and every other
        // kind falls to the else colour.
        EventType.PARKING -> R.color.event_parking
        EventType.FUELING -> R.color.event_fueling
        EventType.THEFT -> R.color.event_theft
        EventType.REGISTERED_EVENT -> R.color.event_registered
        else -> R.color.event_other
    })
)
