/*
 * Builds the app's one Room database and exposes each of its DAOs to Hilt. When a class asks for a
 * DAO, Hilt resolves it through provideDatabase, so every DAO comes from the same AppDatabase
 * instance and shares its migrations.
 */
package com.pelvivio.di

import android.content.Context
import androidx.room.Room
import com.pelvivio.data.local.AppDatabase
import com.pelvivio.data.local.dao.EventDao
import com.pelvivio.data.local.dao.FamilyDao
import com.pelvivio.data.local.dao.FamilyMemberDao
import com.pelvivio.data.local.dao.NoteDao
import com.pelvivio.data.local.dao.ShoppingItemDao
import com.pelvivio.data.local.dao.TaskDao
import com.pelvivio.data.local.dao.UserDao
import com.pelvivio.data.local.dao.WishlistGroupDao
import com.pelvivio.data.local.dao.WishlistItemDao
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object DatabaseModule {

    /**
     * Takes the application context so the database never holds an Activity. Migrations from
     * ALL_MIGRATIONS are spread into varargs and registered before build; Room fails on open if
     * the stored schema version has no path to the current one.
     */
    @Provides
    @Singleton
    fun provideDatabase(@ApplicationContext context: Context): AppDatabase =
        Room.databaseBuilder(context, AppDatabase::class.java, "family_hub_db")
            .addMigrations(*AppDatabase.ALL_MIGRATIONS)
            .build()

    /**
     * The DAO providers are unscoped, so each injection calls the accessor again, always on the
     * one scoped database.
     */
    @Provides fun provideUserDao(database: AppDatabase): UserDao = database.userDao()
    @Provides fun provideFamilyDao(database: AppDatabase): FamilyDao = database.familyDao()
    @Provides fun provideFamilyMemberDao(database: AppDatabase): FamilyMemberDao = database.familyMemberDao()
    @Provides fun provideShoppingItemDao(database: AppDatabase): ShoppingItemDao = database.shoppingItemDao()
    @Provides fun provideTaskDao(database: AppDatabase): TaskDao = database.taskDao()
    @Provides fun provideEventDao(database: AppDatabase): EventDao = database.eventDao()
    @Provides fun provideNoteDao(database: AppDatabase): NoteDao = database.noteDao()
    @Provides fun provideWishlistItemDao(database: AppDatabase): WishlistItemDao = database.wishlistItemDao()
    @Provides fun provideWishlistGroupDao(database: AppDatabase): WishlistGroupDao = database.wishlistGroupDao()
}
