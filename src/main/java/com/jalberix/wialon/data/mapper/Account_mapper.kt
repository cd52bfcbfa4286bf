/*
 * Converts between Android accounts, the domain account and position records.
 */
package com.jalberix.wialon.data.mapper

import com.jalberix.wialon.data.model.PositionData
import com.jalberix.wialon.domain.entities.AppAccount

/**
 * sdkUrl and token are absent from the Android account, so callers pass them in; toData drops them
 * again.
 */
fun android.accounts.Account.toDomain(sdkUrl: String? = null, token: String? = null) = AppAccount(name, type, sdkUrl, token)

fun AppAccount.toData() = android.accounts.Account(name, type)

fun com.jalberix.wialon.domain.entities.Position.toData(): PositionData =
    PositionData(latitude, longitude, altitude, speed, course, satellitesCount, time, flag)

fun Collection<com.jalberix.wialon.domain.entities.Position>.toData() = map { it.toData() }
