package com.jalberix.wialon.data.repository.session

import com.jalberix.wialon.data.model.SessionData

interface SessionRemote {
    fun loginToken(token: String): SessionData
    fun logout(sid: String)
    fun deleteToken(token: String, sid: String)
}
