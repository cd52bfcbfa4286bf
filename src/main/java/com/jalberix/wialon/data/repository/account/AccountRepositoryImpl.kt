/*
 * Keeps the app's accounts in the Android account manager, and the active account's name in
 * private shared preferences. Adding runs the sign-in page and registers an account named from the
 * user and the server's authority. It stores the address and token on that account and makes it
 * active. Lookups rebuild an account from its name alone.
 */
package com.jalberix.wialon.data.repository.account

import android.accounts.Account
import android.accounts.AccountManager
import android.app.Activity
import android.content.Context
import android.net.Uri
import com.jalberix.wialon.data.mapper.toData
import com.jalberix.wialon.data.mapper.toDomain
import com.jalberix.wialon.domain.entities.AppAccount
import com.jalberix.wialon.domain.repository.AccountRepository
import javax.inject.Inject
import signin.SignInPage

/**
 * The accounts are Android accounts named "user\server"; each keeps its server's address and its
 * token.
 */
class AccountRepositoryImpl @Inject constructor(context: Context, private val activity: Activity) : AccountRepository {

    private val accountManager = AccountManager.get(context)
    private val preferences = context.getSharedPreferences("accounts", Context.MODE_PRIVATE)

    override suspend fun addAccount() = with(SignInPage(activity).signIn()) {
        // The authority keeps host and port but drops scheme and path: user "u" on a server at
        // port 8080 of host h gives the name u\h:8080.
        val account = Account("$userName\\${Uri.parse(serverUrl).authority}", ACCOUNT_TYPE)
        // Returns false when the name already exists; the calls after it then overwrite that
        // account's address and token.
        accountManager.addAccountExplicitly(account, null, null)
        accountManager.setUserData(account, KEY_SDK_URL, serverUrl)
        accountManager.setAuthToken(account, TOKEN_TYPE, token)
        setActiveAccountName(account.name)
        account.toDomain(serverUrl, token)
    }

    override fun getAccounts() = accountManager.getAccountsByType(ACCOUNT_TYPE).map { it.toDomain() }

    override fun getAccount(name: String) = Account(name, ACCOUNT_TYPE).let {
        // peekAuthToken reads only the stored token and never asks an authenticator; it is null if
        // none was set.
        it.toDomain(accountManager.getUserData(it, KEY_SDK_URL), accountManager.peekAuthToken(it, TOKEN_TYPE))
    }

    override fun removeAccount(name: String) {
        // Android accounts are identified by name and type, so a null address and token are
        // enough.
        accountManager.removeAccountExplicitly(AppAccount(name, ACCOUNT_TYPE, null, null).toData())
    }

    /**
     * Null until an account has been added or chosen.
     */
    override fun getActiveAccountName() = preferences.getString(KEY_ACTIVE_ACCOUNT, null)

    override fun setActiveAccountName(name: String) =
        preferences.edit().putString(KEY_ACTIVE_ACCOUNT, name).apply()

    companion object {
        const val ACCOUNT_TYPE = "com.jalberix.wialon"
        private const val TOKEN_TYPE = "token"
        private const val KEY_SDK_URL = "sdk_url"
        private const val KEY_ACTIVE_ACCOUNT = "active_account"
    }
}
