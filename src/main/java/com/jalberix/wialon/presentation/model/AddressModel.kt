package com.jalberix.wialon.presentation.model

/** A place's name, with its geofence colour when the place is a geofence. */
data class AddressModel(val name: String, val color: Int?)
