/*
 * Stores the app's accounts and which one is active. addAccount runs the sign-in, and the rest
 * read, remove or switch saved accounts by name.
 */
package com.jalberix.wialon.domain.repository

import com.jalberix.wialon.domain.entities.AppAccount

interface AccountRepository {
    /**
     * Signs in on the server's sign-in page and saves the account it gives; it becomes the active
     * account.
     */
    suspend fun addAccount(): AppAccount

    /**
     * Returns the saved accounts.
     */
    fun getAccounts(): List<AppAccount>

    /**
     * The saved account of this name with its server and token.
     */
    fun getAccount(name: String): AppAccount

    /**
     * Removes the saved account of this name.
     */
    fun removeAccount(name: String)

    /**
     * Nullable: callers must handle the case with no active account name.
     */
    fun getActiveAccountName(): String?

    fun setActiveAccountName(name: String)
}
