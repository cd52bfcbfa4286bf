package com.jalberix.wialon.di.component

import com.jalberix.wialon.di.ActivityScope
import com.jalberix.wialon.di.module.ActivityModule
import com.jalberix.wialon.presentation.MainPresenter
import com.jalberix.wialon.presentation.login.CommonLoginPresenter
import com.jalberix.wialon.presentation.login.SingleLoginPresenter
import com.jalberix.wialon.presentation.login.account.AccountsListPresenter
import com.jalberix.wialon.presentation.settings.logout.LogoutPresenter
import dagger.Subcomponent

@ActivityScope
@Subcomponent(modules = [ActivityModule::class])
interface ActivityComponent {

    fun mainPresenter(): MainPresenter

    val loginPresenter: SingleLoginPresenter

    fun commonLoginPresenter(): CommonLoginPresenter

    fun accountsListPresenter(): AccountsListPresenter

    fun logoutPresenter(): LogoutPresenter
}
