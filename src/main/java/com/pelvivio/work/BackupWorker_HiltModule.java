/*
 * Adds the BackupWorker assisted factory to a Dagger map keyed by the worker's fully qualified
 * class name.
 */
package com.pelvivio.work;

import androidx.hilt.work.WorkerAssistedFactory;
import androidx.work.ListenableWorker;

import dagger.Binds;
import dagger.multibindings.IntoMap;
import dagger.multibindings.StringKey;

@dagger.Module
public interface BackupWorker_HiltModule {
  /**
   * This string must equal BackupWorker's full class name, or a lookup by that name finds no
   * entry.
   */
  @Binds
  @IntoMap
  @StringKey("com.pelvivio.work.BackupWorker")
  WorkerAssistedFactory<? extends ListenableWorker> bind(BackupWorker_AssistedFactory factory);
}
