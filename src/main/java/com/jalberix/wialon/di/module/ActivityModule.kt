/*
 * Binds the given MainActivity both as itself and as a plain Activity, and serves
 * AccountRepositoryImpl for every AccountRepository request inside the activity graph.
 */
package com.jalberix.wialon.di.module

import android.app.Activity
import com.jalberix.wialon.data.repository.account.AccountRepositoryImpl
import com.jalberix.wialon.domain.repository.AccountRepository
import com.jalberix.wialon.presentation.MainActivity
import dagger.Module
import dagger.Provides

@Module
class ActivityModule(private val activity: MainActivity) {

    @Provides
    fun mainActivity(): MainActivity = activity

    @Provides
    fun activity(): Activity = activity

    @Provides
    fun accountRepository(repository: AccountRepositoryImpl): AccountRepository = repository
}
