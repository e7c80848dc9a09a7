/*
 * Adds the SyncWorker assisted factory to a Dagger map keyed by the worker's fully qualified class
 * name.
 */
package com.pelvivio.work;

import androidx.hilt.work.WorkerAssistedFactory;
import androidx.work.ListenableWorker;

import dagger.Binds;
import dagger.multibindings.IntoMap;
import dagger.multibindings.StringKey;

@dagger.Module
public interface SyncWorker_HiltModule {
  /**
   * This key must match SyncWorker's full class name, or a lookup by name misses this factory.
   */
  @Binds
  @IntoMap
  @StringKey("com.pelvivio.work.SyncWorker")
  WorkerAssistedFactory<? extends ListenableWorker> bind(SyncWorker_AssistedFactory factory);
}
