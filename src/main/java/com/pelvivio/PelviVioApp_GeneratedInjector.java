/*
 * Lets the singleton component fill PelviVioApp's injected fields through injectPelviVioApp.
 */
package com.pelvivio;

public interface PelviVioApp_GeneratedInjector {
  void injectPelviVioApp(PelviVioApp instance);
}
