/*
 * Dagger scope for objects that live as long as one activity component.
 */
package com.jalberix.wialon.di

import javax.inject.Scope

@Scope
@Retention(AnnotationRetention.RUNTIME)
annotation class ActivityScope
