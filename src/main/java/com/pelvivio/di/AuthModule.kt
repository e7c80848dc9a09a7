/*
 * Makes every injection of GoogleAuthClient resolve to the CredentialManager-backed class, so
 * callers depend only on the interface.
 */
package com.pelvivio.di

import com.pelvivio.data.auth.CredentialManagerGoogleAuthClient
import com.pelvivio.data.auth.GoogleAuthClient
import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

/** Binds the Google-auth client to its CredentialManager-backed implementation. */
@Module
@InstallIn(SingletonComponent::class)
abstract class AuthModule {

    /**
     * Singleton scope keeps one auth client for the life of the app component.
     */
    @Binds
    @Singleton
    abstract fun bindGoogleAuthClient(impl: CredentialManagerGoogleAuthClient): GoogleAuthClient
}
