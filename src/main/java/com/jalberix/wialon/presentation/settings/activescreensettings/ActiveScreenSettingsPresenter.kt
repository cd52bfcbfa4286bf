package com.jalberix.wialon.presentation.settings.activescreensettings

import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter
import javax.inject.Inject

/**
 * The dialog hands its choice to its target; the presenter has nothing to do.
 */
class ActiveScreenSettingsPresenter @Inject constructor() :
    MvpBasePresenter<ActiveScreenSettingsContract.ContractView>(), ActiveScreenSettingsContract.Presenter
