/*
 * Builds the app's dependency graph on first use. At startup it clears cached Maps SDK files once
 * per install, starts the Maps SDK asking for the latest renderer and runs the app initializer.
 * The Maps SDK then calls back into onMapsSdkInitialized with the renderer it actually chose.
 */
package com.jalberix.wialon

import android.app.Application
import android.content.Context
import android.util.Log
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.MapsInitializer.Renderer
import com.google.android.gms.maps.OnMapsSdkInitializedCallback
import com.jalberix.wialon.di.component.AppComponent
import com.jalberix.wialon.di.component.DaggerAppComponent
import com.jalberix.wialon.di.module.AppModule
import java.io.File

class App : Application(), OnMapsSdkInitializedCallback{

    /**
     * Created on first access, which onCreate triggers through appInitializer; the module receives
     * this Application.
     */
    val component: AppComponent by lazy {
        val builder = DaggerAppComponent.builder()
                .appModule(AppModule(this))
        builder.build()
    }

    override fun onCreate() {
        super.onCreate()
        // One-time removal of cached Maps SDK files that can crash the renderer
        try {
            val sharedPreferences = getSharedPreferences("google_bug_154855417", Context.MODE_PRIVATE)
            // The flag is written only after the deletes, so later launches skip them; File.delete
            // just returns false for a file that is not there.
            if (!sharedPreferences.contains("fixed")) {
                val zoomTables = File(filesDir, "ZoomTables.data")
                val clientParameters = File(filesDir, "SavedClientParameters.data.cs")
                val serverParameters = File(filesDir, "DATA_ServerControlledParametersManager.data.$packageName")
                val serverParametersV1 =
                    File(filesDir, "DATA_ServerControlledParametersManager.data.v1.$packageName")
                zoomTables.delete()
                clientParameters.delete()
                serverParameters.delete()
                serverParametersV1.delete()
                sharedPreferences.edit().putBoolean("fixed", true).apply()
            }
        } catch (e: Exception) {
        }
        // Runs after the cleanup, so the SDK starts without the deleted files.
        MapsInitializer.initialize(applicationContext, MapsInitializer.Renderer.LATEST, this)

        component.appInitializer().initialize()

    }

    override fun onMapsSdkInitialized(renderer: Renderer) {

        when (renderer) {
            Renderer.LATEST -> Log.d("MapsDemo", "The latest version of the renderer is used.")
            Renderer.LEGACY -> Log.d("MapsDemo", "The legacy version of the renderer is used.")
        }
    }

    companion object {
        /**
         * Lets callers write App[context]; throws ClassCastException if the application object is
         * not an App.
         */
        operator fun get(context: Context): App {
            return context.applicationContext as App
        }
    }
}
