/*
 * Lets code inject UserPreferencesRepository without knowing that DataStore backs it.
 */
package com.pelvivio.di

import com.pelvivio.data.prefs.DataStoreUserPreferencesRepository
import com.pelvivio.data.prefs.UserPreferencesRepository
import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

/** Binds the DataStore-backed UserPreferencesRepository to its interface. */
@Module
@InstallIn(SingletonComponent::class)
abstract class PrefsModule {

    /**
     * Singleton scope means all readers and writers share one repository instance.
     */
    @Binds
    @Singleton
    abstract fun bindUserPreferencesRepository(impl: DataStoreUserPreferencesRepository): UserPreferencesRepository
}
