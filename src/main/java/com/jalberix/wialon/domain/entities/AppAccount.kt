package com.jalberix.wialon.domain.entities

/**
 * A saved sign-in: sdkUrl is the account's server, token its access token.
 */
data class AppAccount(val name: String, val type: String, val sdkUrl: String?, val token: String?)
