package com.pelvivio.stubs

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.CancellationSignal
import android.os.IBinder
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CreateCredentialRequest
import androidx.credentials.CreateCredentialResponse
import androidx.credentials.CredentialManagerCallback
import androidx.credentials.CredentialProvider
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.exceptions.ClearCredentialException
import androidx.credentials.exceptions.CreateCredentialException
import androidx.credentials.exceptions.CreateCredentialUnsupportedException
import androidx.credentials.exceptions.GetCredentialCancellationException
import androidx.credentials.exceptions.GetCredentialException
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import java.util.Base64
import java.util.UUID
import java.util.concurrent.Executor

/**
 * Stand-in for Google's sign-in behind Credential Manager: a sign-in service, not rebuilt here.
 *
 * Credential Manager finds it as it finds Play services' provider on a device: through the
 * manifest, a service whose meta-data androidx.credentials.CREDENTIAL_PROVIDER_KEY names this class.
 * It answers a Google ID token credential for the account that the system property
 * [ACCOUNT_PROPERTY] names ("e-mail" or "e-mail|Display name"); with none named, the user has
 * cancelled the choice. The ID token carries the account's sub, email and name claims, unsigned.
 */
class GoogleSignInStandIn(@Suppress("UNUSED_PARAMETER") context: Context) : CredentialProvider {

    override fun isAvailableOnDevice(): Boolean = true

    override fun onGetCredential(
        context: Context,
        request: GetCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<GetCredentialResponse, GetCredentialException>,
    ) {
        val account = System.getProperty(ACCOUNT_PROPERTY).orEmpty().trim()
        if (account.isEmpty()) {
            executor.execute { callback.onError(GetCredentialCancellationException("Выбор аккаунта отменён")) }
            return
        }
        val email = account.substringBefore('|').trim()
        val name = account.substringAfter('|', email.substringBefore('@')).trim()
        val credential = GoogleIdTokenCredential.Builder()
            .setId(email)
            .setIdToken(idToken(email, name))
            .setDisplayName(name)
            .build()
        executor.execute { callback.onResult(GetCredentialResponse(credential)) }
    }

    override fun onClearCredential(
        request: ClearCredentialStateRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<Void?, ClearCredentialException>,
    ) {
        executor.execute { callback.onResult(null) }
    }

    override fun onCreateCredential(
        context: Context,
        request: CreateCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException>,
    ) {
        executor.execute { callback.onError(CreateCredentialUnsupportedException("Не поддерживается")) }
    }

    /** The manifest entry that carries the provider's class name; it is never started. */
    class Holder : Service() {
        override fun onBind(intent: Intent?): IBinder? = null
    }

    companion object {
        const val ACCOUNT_PROPERTY = "pelvivio.google.account"

        /** header.payload.signature, with a stable sub per e-mail and an hour's validity. */
        fun idToken(email: String, name: String): String {
            val encoder = Base64.getUrlEncoder().withoutPadding()
            val sub = UUID.nameUUIDFromBytes(email.lowercase().toByteArray()).mostSignificantBits.toULong().toString()
            val exp = System.currentTimeMillis() / 1000 + 3600
            val header = """{"alg":"none","typ":"JWT"}"""
            val payload = com.google.gson.JsonObject().apply {
                addProperty("iss", "https://accounts.google.com")
                addProperty("sub", sub)
                addProperty("email", email)
                addProperty("name", name)
                addProperty("exp", exp)
            }.toString()
            return encoder.encodeToString(header.toByteArray()) + "." +
                encoder.encodeToString(payload.toByteArray()) + "."
        }
    }
}
