/*
 * Lets the activity-level component fill MainActivity's injected members through
 * injectMainActivity.
 */
package com.pelvivio;

public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity activity);
}
