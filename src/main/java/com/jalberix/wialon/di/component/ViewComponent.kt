/*
 * Subgraph made through the root graph's builder; inject fills the full-screen streaming view's
 * injected members from root bindings.
 */
package com.jalberix.wialon.di.component

import com.jalberix.wialon.presentation.support.views.streaming.StreamingViewFullScreen
import dagger.Subcomponent

/** Injects the app's custom views. */
@Subcomponent
interface ViewComponent {

    fun inject(view: StreamingViewFullScreen)

    @Subcomponent.Builder
    interface Builder {
        fun build(): ViewComponent
    }
}
