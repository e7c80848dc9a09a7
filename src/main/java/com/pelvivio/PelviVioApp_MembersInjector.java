/*
 * Fills PelviVioApp's dependencies after the object already exists. The constructor, or create,
 * stores one Provider per dependency, and injectMembers asks each Provider for a value and passes
 * it to a static setter that writes the matching field. The static setters can also be called
 * alone with a ready value. injectMembers queries the providers in a fixed order: database, worker
 * factory, auto-sync manager, migrator, scheduler.
 */
package com.pelvivio;

import androidx.hilt.work.HiltWorkerFactory;

import com.pelvivio.data.backup.AutoSyncManager;
import com.pelvivio.data.local.AppDatabase;
import com.pelvivio.data.local.DataMigrator;
import com.pelvivio.work.SyncScheduler;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Assigns the five injected fields of PelviVioApp directly. Those fields therefore must stay
 * accessible from this package, not private.
 */
public final class PelviVioApp_MembersInjector implements MembersInjector<PelviVioApp> {
  /**
   * Providers are stored rather than values, so each injectMembers call performs a new get(), and
   * the binding's scope decides whether that returns a shared or a new object.
   */
  private final Provider<AppDatabase> databaseProvider;

  private final Provider<HiltWorkerFactory> workerFactoryProvider;

  private final Provider<AutoSyncManager> autoSyncManagerProvider;

  private final Provider<DataMigrator> dataMigratorProvider;

  private final Provider<SyncScheduler> syncSchedulerProvider;

  public PelviVioApp_MembersInjector(Provider<AppDatabase> databaseProvider,
      Provider<HiltWorkerFactory> workerFactoryProvider,
      Provider<AutoSyncManager> autoSyncManagerProvider,
      Provider<DataMigrator> dataMigratorProvider, Provider<SyncScheduler> syncSchedulerProvider) {
    this.databaseProvider = databaseProvider;
    this.workerFactoryProvider = workerFactoryProvider;
    this.autoSyncManagerProvider = autoSyncManagerProvider;
    this.dataMigratorProvider = dataMigratorProvider;
    this.syncSchedulerProvider = syncSchedulerProvider;
  }

  public static MembersInjector<PelviVioApp> create(Provider<AppDatabase> databaseProvider,
      Provider<HiltWorkerFactory> workerFactoryProvider,
      Provider<AutoSyncManager> autoSyncManagerProvider,
      Provider<DataMigrator> dataMigratorProvider, Provider<SyncScheduler> syncSchedulerProvider) {
    return new PelviVioApp_MembersInjector(databaseProvider, workerFactoryProvider, autoSyncManagerProvider, dataMigratorProvider, syncSchedulerProvider);
  }

  /**
   * Each get() runs at injection time, not at construction. If any provider throws, the later
   * fields stay unset while the earlier ones remain assigned.
   */
  @Override
  public void injectMembers(PelviVioApp instance) {
    injectDatabase(instance, databaseProvider.get());
    injectWorkerFactory(instance, workerFactoryProvider.get());
    injectAutoSyncManager(instance, autoSyncManagerProvider.get());
    injectDataMigrator(instance, dataMigratorProvider.get());
    injectSyncScheduler(instance, syncSchedulerProvider.get());
  }

  /**
   * Performs no null check, so whatever is passed, null included, is written as is, replacing any
   * earlier value.
   */
  public static void injectDatabase(PelviVioApp instance, AppDatabase database) {
    instance.database = database;
  }

  public static void injectWorkerFactory(PelviVioApp instance, HiltWorkerFactory workerFactory) {
    instance.workerFactory = workerFactory;
  }

  public static void injectAutoSyncManager(PelviVioApp instance, AutoSyncManager autoSyncManager) {
    instance.autoSyncManager = autoSyncManager;
  }

  public static void injectDataMigrator(PelviVioApp instance, DataMigrator dataMigrator) {
    instance.dataMigrator = dataMigrator;
  }

  public static void injectSyncScheduler(PelviVioApp instance, SyncScheduler syncScheduler) {
    instance.syncScheduler = syncScheduler;
  }
}
