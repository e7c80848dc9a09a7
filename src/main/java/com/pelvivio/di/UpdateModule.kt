/*
 * Hilt wiring for app updates: one AppUpdateClient serves every injection of AppUpdateApi.
 */
package com.pelvivio.di

import com.pelvivio.data.update.AppUpdateApi
import com.pelvivio.data.update.AppUpdateClient
import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

/** Binds [AppUpdateApi] to its [AppUpdateClient] implementation. */
@Module
@InstallIn(SingletonComponent::class)
abstract class UpdateModule {

    /**
     * AppUpdateClient must itself be constructible by Hilt for this binding to resolve.
     */
    @Binds
    @Singleton
    abstract fun bindAppUpdateApi(client: AppUpdateClient): AppUpdateApi
}
