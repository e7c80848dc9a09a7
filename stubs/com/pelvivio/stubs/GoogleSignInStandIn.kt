package com.pelvivio.stubs

import android.content.Context
import android.credentials.ClearCredentialStateException
import android.credentials.ClearCredentialStateRequest
import android.credentials.Credential
import android.credentials.CredentialManager
import android.credentials.GetCredentialException
import android.credentials.GetCredentialRequest
import android.credentials.GetCredentialResponse
import android.os.CancellationSignal
import android.os.OutcomeReceiver
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.google.gson.JsonObject
import java.util.Base64
import java.util.UUID
import java.util.concurrent.Executor
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Stand-in for Google's sign-in: a sign-in service, not rebuilt here. It stands where Credential
 * Manager asks the system for a credential (android.credentials.CredentialManager, which androidx
 * Credential Manager calls on Android 14 and later), as a Robolectric shadow named in
 * robolectric.properties, so the app's own CredentialManagerGoogleAuthClient runs unchanged.
 *
 * It answers a Google ID token credential for the account that the system property
 * [ACCOUNT_PROPERTY] names ("e-mail" or "e-mail|Display name"); with none named, the user has
 * cancelled the account choice. The ID token carries the account's sub, email and name claims.
 */
@Implements(value = CredentialManager::class, minSdk = 34)
class GoogleSignInStandIn {

    @Implementation
    fun getCredential(
        context: Context,
        request: GetCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: OutcomeReceiver<GetCredentialResponse, GetCredentialException>,
    ) {
        val account = System.getProperty(ACCOUNT_PROPERTY).orEmpty().trim()
        if (account.isEmpty()) {
            executor.execute {
                callback.onError(GetCredentialException(GetCredentialException.TYPE_USER_CANCELED, "Выбор аккаунта отменён"))
            }
            return
        }
        val email = account.substringBefore('|').trim()
        val name = account.substringAfter('|', email.substringBefore('@')).trim()
        val google = GoogleIdTokenCredential.Builder()
            .setId(email)
            .setIdToken(idToken(email, name))
            .setDisplayName(name)
            .build()
        executor.execute { callback.onResult(GetCredentialResponse(Credential(google.type, google.data))) }
    }

    @Implementation
    fun clearCredentialState(
        request: ClearCredentialStateRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: OutcomeReceiver<Void, ClearCredentialStateException>,
    ) {
        clearedCount++
        executor.execute { callback.onResult(null) }
    }

    companion object {
        const val ACCOUNT_PROPERTY = "pelvivio.google.account"

        /** How often the app cleared the credential state (logout). */
        @JvmStatic var clearedCount = 0

        /** header.payload.signature, unsigned, with a stable sub per e-mail and an hour's validity. */
        fun idToken(email: String, name: String): String {
            val encoder = Base64.getUrlEncoder().withoutPadding()
            val sub = UUID.nameUUIDFromBytes(email.lowercase().toByteArray()).mostSignificantBits.toULong().toString()
            val payload = JsonObject().apply {
                addProperty("iss", "https://accounts.google.com")
                addProperty("sub", sub)
                addProperty("email", email)
                addProperty("name", name)
                addProperty("exp", System.currentTimeMillis() / 1000 + 3600)
            }
            return encoder.encodeToString("""{"alg":"none","typ":"JWT"}""".toByteArray()) + "." +
                encoder.encodeToString(payload.toString().toByteArray()) + "."
        }
    }
}
