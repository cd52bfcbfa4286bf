package com.jalberix.wialon.data.repository.account

import android.accounts.Account
import android.accounts.AccountManager
import android.app.Activity
import android.content.Context
import androidx.core.os.bundleOf
import com.jalberix.wialon.data.mapper.toDomain
import com.jalberix.wialon.domain.repository.AccountRepository
import javax.inject.Inject
import signin.SignInPage

class AccountRepositoryImpl @Inject constructor(context: Context, private val activity: Activity) : AccountRepository {

    private val accountManager = AccountManager.get(context)
    private val preferences = context.getSharedPreferences("accounts", Context.MODE_PRIVATE)

    override suspend fun addAccount() = with(SignInPage(activity).signIn()) {
        val account = Account(userName, ACCOUNT_TYPE)
        accountManager.addAccountExplicitly(account, null, bundleOf(KEY_SDK_URL to serverUrl))
        accountManager.setUserData(account, KEY_SDK_URL, serverUrl)
        accountManager.setAuthToken(account, TOKEN_TYPE, token)
        preferences.edit().putString(KEY_ACTIVE_ACCOUNT, account.name).apply()
        account.toDomain(serverUrl, token)
    }

    companion object {
        const val ACCOUNT_TYPE = "com.jalberix.wialon"
        private const val TOKEN_TYPE = "token"
        private const val KEY_SDK_URL = "sdk_url"
        private const val KEY_ACTIVE_ACCOUNT = "active_account"
    }
}
