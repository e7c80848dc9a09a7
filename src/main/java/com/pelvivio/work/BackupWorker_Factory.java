/*
 * Builds BackupWorker objects by combining the application context and worker parameters, which
 * are given at run time, with three injected dependencies taken from Providers. Unlike the view
 * model factories it does not implement Factory, because its get needs those run-time arguments.
 * The static create and newInstance methods mirror that pattern, and newInstance is the single
 * constructor call.
 */
package com.pelvivio.work;

import android.content.Context;

import androidx.work.WorkerParameters;

import com.pelvivio.data.backup.BackupRepository;
import com.pelvivio.data.prefs.UserPreferencesRepository;
import com.pelvivio.session.SessionManager;

import javax.inject.Provider;

public final class BackupWorker_Factory {
  private final Provider<BackupRepository> backupRepositoryProvider;

  private final Provider<UserPreferencesRepository> prefsProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  public BackupWorker_Factory(Provider<BackupRepository> backupRepositoryProvider,
      Provider<UserPreferencesRepository> prefsProvider,
      Provider<SessionManager> sessionManagerProvider) {
    this.backupRepositoryProvider = backupRepositoryProvider;
    this.prefsProvider = prefsProvider;
    this.sessionManagerProvider = sessionManagerProvider;
  }

  public BackupWorker get(Context appContext, WorkerParameters workerParams) {
    // The context and parameters pass straight through. The backup repository, preferences and
    // session manager are requested from their providers on each call, so each worker gets
    // whatever instances those providers return.
    return newInstance(appContext, workerParams, backupRepositoryProvider.get(), prefsProvider.get(), sessionManagerProvider.get());
  }

  public static BackupWorker_Factory create(Provider<BackupRepository> backupRepositoryProvider,
      Provider<UserPreferencesRepository> prefsProvider,
      Provider<SessionManager> sessionManagerProvider) {
    return new BackupWorker_Factory(backupRepositoryProvider, prefsProvider, sessionManagerProvider);
  }

  public static BackupWorker newInstance(Context appContext, WorkerParameters workerParams,
      BackupRepository backupRepository, UserPreferencesRepository prefs,
      SessionManager sessionManager) {
    return new BackupWorker(appContext, workerParams, backupRepository, prefs, sessionManager);
  }
}
