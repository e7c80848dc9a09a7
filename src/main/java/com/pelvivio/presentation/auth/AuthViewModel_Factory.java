/*
 * Builds AuthViewModel instances for dependency injection. The constructor only stores six
 * providers. Each get() call resolves all six and passes them to newInstance, which runs the
 * AuthViewModel constructor. Nothing is looked up when the factory itself is built, and every
 * get() call yields a new AuthViewModel.
 */
package com.pelvivio.presentation.auth;

import com.pelvivio.data.auth.GoogleAuthClient;
import com.pelvivio.data.backup.ServerAuthClient;
import com.pelvivio.data.repository.FamilyMemberRepository;
import com.pelvivio.data.repository.FamilyRepository;
import com.pelvivio.data.repository.UserRepository;
import com.pelvivio.session.SessionManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AuthViewModel_Factory implements Factory<AuthViewModel> {
  /**
   * Providers are held instead of resolved values so that each dependency is fetched only at get()
   * time. Whether repeated fetches return the same object depends on how each type is bound.
   */
  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<FamilyRepository> familyRepositoryProvider;

  private final Provider<FamilyMemberRepository> familyMemberRepositoryProvider;

  private final Provider<GoogleAuthClient> googleAuthClientProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  private final Provider<ServerAuthClient> serverAuthProvider;

  public AuthViewModel_Factory(Provider<UserRepository> userRepositoryProvider,
      Provider<FamilyRepository> familyRepositoryProvider,
      Provider<FamilyMemberRepository> familyMemberRepositoryProvider,
      Provider<GoogleAuthClient> googleAuthClientProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<ServerAuthClient> serverAuthProvider) {
    this.userRepositoryProvider = userRepositoryProvider;
    this.familyRepositoryProvider = familyRepositoryProvider;
    this.familyMemberRepositoryProvider = familyMemberRepositoryProvider;
    this.googleAuthClientProvider = googleAuthClientProvider;
    this.sessionManagerProvider = sessionManagerProvider;
    this.serverAuthProvider = serverAuthProvider;
  }

  @Override
  public AuthViewModel get() {
    // Each provider is called exactly once per get(), in the order newInstance declares its
    // parameters, so one view model receives one value from each provider.
    return newInstance(userRepositoryProvider.get(), familyRepositoryProvider.get(), familyMemberRepositoryProvider.get(), googleAuthClientProvider.get(), sessionManagerProvider.get(), serverAuthProvider.get());
  }

  /**
   * Static entry point that wraps the six providers without resolving any of them and behaves the
   * same as calling the constructor.
   */
  public static AuthViewModel_Factory create(
      Provider<UserRepository> userRepositoryProvider,
      Provider<FamilyRepository> familyRepositoryProvider,
      Provider<FamilyMemberRepository> familyMemberRepositoryProvider,
      Provider<GoogleAuthClient> googleAuthClientProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<ServerAuthClient> serverAuthProvider) {
    return new AuthViewModel_Factory(userRepositoryProvider, familyRepositoryProvider, familyMemberRepositoryProvider, googleAuthClientProvider, sessionManagerProvider, serverAuthProvider);
  }

  /**
   * Lets callers that already hold the six objects build the view model without providers. get()
   * also routes through here, so both paths share one construction call.
   */
  public static AuthViewModel newInstance(UserRepository userRepository,
      FamilyRepository familyRepository, FamilyMemberRepository familyMemberRepository,
      GoogleAuthClient googleAuthClient, SessionManager sessionManager,
      ServerAuthClient serverAuth) {
    return new AuthViewModel(userRepository, familyRepository, familyMemberRepository, googleAuthClient, sessionManager, serverAuth);
  }
}
