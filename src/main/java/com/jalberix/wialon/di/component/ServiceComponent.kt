/*
 * Subgraph made through the root graph's builder; it fills the push service's injected members
 * from root bindings.
 */
package com.jalberix.wialon.di.component

import com.jalberix.wialon.pushes.FirebasePushService
import dagger.Subcomponent

/** Injects the push service. */
@Subcomponent
interface ServiceComponent {

    fun injectFCMService(service: FirebasePushService)

    @Subcomponent.Builder
    interface Builder {
        fun build(): ServiceComponent
    }
}
