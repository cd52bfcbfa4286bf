package com.jalberix.wialon.presentation

import com.jalberix.wialon.di.ActivityScope
import javax.inject.Inject

/**
 * Opens the app's screens on the main activity's router.
 */
@ActivityScope
class AppNavigator @Inject constructor(private val activity: MainActivity) {

    fun goToRoot() {
    }

    fun goToLoginScreen(isActiveLogin: Boolean) {
    }

    fun goToHelpView() {
    }
}
