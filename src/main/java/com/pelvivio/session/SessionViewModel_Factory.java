/*
 * Creates SessionViewModel objects for Dagger from two Providers, one for the session manager and
 * one for the Google sign-in client. Each get call resolves both and passes them to newInstance,
 * which alone calls the constructor.
 */
package com.pelvivio.session;

import com.pelvivio.data.auth.GoogleAuthClient;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SessionViewModel_Factory implements Factory<SessionViewModel> {
  private final Provider<SessionManager> sessionManagerProvider;

  private final Provider<GoogleAuthClient> googleAuthClientProvider;

  public SessionViewModel_Factory(Provider<SessionManager> sessionManagerProvider,
      Provider<GoogleAuthClient> googleAuthClientProvider) {
    this.sessionManagerProvider = sessionManagerProvider;
    this.googleAuthClientProvider = googleAuthClientProvider;
  }

  @Override
  public SessionViewModel get() {
    // The session manager is resolved before the auth client, matching the constructor's parameter
    // order. Both are requested from their providers on every call.
    return newInstance(sessionManagerProvider.get(), googleAuthClientProvider.get());
  }

  public static SessionViewModel_Factory create(Provider<SessionManager> sessionManagerProvider,
      Provider<GoogleAuthClient> googleAuthClientProvider) {
    return new SessionViewModel_Factory(sessionManagerProvider, googleAuthClientProvider);
  }

  public static SessionViewModel newInstance(SessionManager sessionManager,
      GoogleAuthClient googleAuthClient) {
    return new SessionViewModel(sessionManager, googleAuthClient);
  }
}
