/*
 * Maps three data-layer interfaces to concrete classes for Hilt: cloud backup, sync transport and
 * the shared wishlist API. Each binding is singleton-scoped, so all injectors share one instance
 * and any state it holds.
 */
package com.pelvivio.di

import com.pelvivio.data.backup.CloudBackupClient
import com.pelvivio.data.backup.ServerSnapshotTransport
import com.pelvivio.data.backup.SyncTransport
import com.pelvivio.data.backup.YandexBackupClient
import com.pelvivio.data.wishlist.SharedWishlistApi
import com.pelvivio.data.wishlist.SharedWishlistClient
import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
abstract class BackupModule {

    @Binds
    @Singleton
    abstract fun bindCloudBackupClient(impl: YandexBackupClient): CloudBackupClient

    @Binds
    @Singleton
    abstract fun bindSyncTransport(impl: ServerSnapshotTransport): SyncTransport

    @Binds
    @Singleton
    abstract fun bindSharedWishlistApi(impl: SharedWishlistClient): SharedWishlistApi
}
