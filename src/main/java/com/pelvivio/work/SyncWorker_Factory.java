/*
 * Builds SyncWorker objects from the context and worker parameters given at run time, plus a
 * family sync repository and a session manager taken from Providers. get resolves the providers
 * and passes everything to newInstance, the only constructor call.
 */
package com.pelvivio.work;

import android.content.Context;

import androidx.work.WorkerParameters;

import com.pelvivio.data.backup.FamilySyncRepository;
import com.pelvivio.session.SessionManager;

import javax.inject.Provider;

public final class SyncWorker_Factory {
  private final Provider<FamilySyncRepository> syncRepositoryProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  public SyncWorker_Factory(Provider<FamilySyncRepository> syncRepositoryProvider,
      Provider<SessionManager> sessionManagerProvider) {
    this.syncRepositoryProvider = syncRepositoryProvider;
    this.sessionManagerProvider = sessionManagerProvider;
  }

  public SyncWorker get(Context appContext, WorkerParameters workerParams) {
    // Arguments follow the SyncWorker constructor order: the two run-time values first, then the
    // sync repository and session manager. Both of those are requested from their providers on
    // every call.
    return newInstance(appContext, workerParams, syncRepositoryProvider.get(), sessionManagerProvider.get());
  }

  public static SyncWorker_Factory create(Provider<FamilySyncRepository> syncRepositoryProvider,
      Provider<SessionManager> sessionManagerProvider) {
    return new SyncWorker_Factory(syncRepositoryProvider, sessionManagerProvider);
  }

  public static SyncWorker newInstance(Context appContext, WorkerParameters workerParams,
      FamilySyncRepository syncRepository, SessionManager sessionManager) {
    return new SyncWorker(appContext, workerParams, syncRepository, sessionManager);
  }
}
