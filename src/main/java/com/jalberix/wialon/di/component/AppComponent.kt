/*
 * Root Dagger graph over AppModule; it spawns the activity, view and service subgraphs, which see
 * its bindings and singletons.
 */
package com.jalberix.wialon.di.component

import com.google.android.play.core.appupdate.AppUpdateManager
import com.jalberix.wialon.di.AppInitializer
import com.jalberix.wialon.di.module.ActivityModule
import com.jalberix.wialon.di.module.AppModule
import dagger.Component
import javax.inject.Singleton

@Singleton
@Component(modules = [AppModule::class])
interface AppComponent {

    fun appInitializer(): AppInitializer

    /**
     * Each call builds a new activity graph bound to the MainActivity held by the given module.
     */
    fun activityComponent(module: ActivityModule): ActivityComponent

    fun appUpdateManager(): AppUpdateManager

    fun createViewComponent(): ViewComponent.Builder

    fun createServiceComponent(): ServiceComponent.Builder

    @Component.Builder
    interface Builder {
        fun appModule(module: AppModule): Builder
        fun build(): AppComponent
    }
}
