package com.jalberix.wialon.data.repository.batch

/** Batched server calls across items, events and geofences; the app makes none of its own through it. */
interface BatchRemote
