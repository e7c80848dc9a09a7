/*
 * Sets up the app process. The singleton component is built on demand by
 * ApplicationComponentManager, and onCreate injects the app's own fields from it. Only after that
 * does it start background work: migrations on an IO coroutine, auto sync and sync scheduling.
 * WorkManager's configuration supplies the injected HiltWorkerFactory so workers receive their
 * dependencies.
 */
package com.pelvivio

import android.app.Application
import androidx.hilt.work.HiltWorkerFactory
import androidx.work.Configuration
import com.pelvivio.data.backup.AutoSyncManager
import com.pelvivio.data.local.AppDatabase
import com.pelvivio.data.local.DataMigrator
import com.pelvivio.work.SyncScheduler
import dagger.hilt.android.internal.managers.ApplicationComponentManager
import dagger.hilt.android.internal.modules.ApplicationContextModule
import dagger.hilt.internal.GeneratedComponentManagerHolder
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Holds the Hilt component tree (PelviVioApp_HiltComponents, built by Dagger) and receives its
 * fields through PelviVioApp_MembersInjector, as Hilt's generated base class would.
 */
class PelviVioApp : Application(), Configuration.Provider, GeneratedComponentManagerHolder {
    @Inject lateinit var database: AppDatabase
    @Inject lateinit var workerFactory: HiltWorkerFactory
    @Inject lateinit var autoSyncManager: AutoSyncManager
    @Inject lateinit var dataMigrator: DataMigrator
    @Inject lateinit var syncScheduler: SyncScheduler

    /**
     * The builder runs on the first generatedComponent() call, which is the injector call in
     * onCreate.
     */
    private val componentManager = ApplicationComponentManager {
        DaggerPelviVioApp_HiltComponents_SingletonC.builder()
            .applicationContextModule(ApplicationContextModule(this))
            .build()
    }

    /**
     * The SupervisorJob keeps one failed child from cancelling the scope. Nothing cancels the
     * scope, so it lives as long as the process.
     */
    private val appScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun componentManager(): ApplicationComponentManager = componentManager

    override fun generatedComponent(): Any = componentManager.generatedComponent()

    /**
     * Reads the lateinit workerFactory, so a request made before onCreate's injection throws
     * UninitializedPropertyAccessException.
     */
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().setWorkerFactory(workerFactory).build()

    override fun onCreate() {
        (generatedComponent() as PelviVioApp_GeneratedInjector).injectPelviVioApp(this)
        super.onCreate()
        // launch does not wait, so autoSyncManager.start() and scheduling below can run while
        // migrations are still in progress.
        appScope.launch { dataMigrator.runMigrations() }
        autoSyncManager.start()
        syncScheduler.schedule()
    }
}
