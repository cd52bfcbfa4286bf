/*
 * Maps a remote Session into SessionData, renaming sessionStartTime to serverTime and building
 * userData from user together with the session's features.
 */
package com.jalberix.wialon.remote.session

import com.jalberix.wialon.data.model.SessionData
import com.jalberix.wialon.remote.item.toUserData
import com.jalberix.wialon.remote.model.Session

fun Session.toData() = SessionData(
	sessionId = this.sessionId,
	ajaxVersion = this.ajaxVersion,
	localVersion = this.localVersion,
	serverTime = this.sessionStartTime,
	userData = this.user.toUserData(this.features),
	baseUrl = this.baseUrl,
	gisGeocode = this.gisGeocode,
	gisRender = this.gisRender
)
