/*
 * Signs a user in with Google through Android Credential Manager and turns the returned ID-token
 * credential into a GoogleAccount. requestGoogleSignIn builds a Google ID option, asks Credential
 * Manager for a credential using the caller's activity, checks the credential type, then copies
 * profile fields and reads the email from the token payload. signOut clears the stored credential
 * state.
 */
package com.pelvivio.data.auth

import android.content.Context
import android.content.pm.PackageManager
import android.util.Base64
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CredentialManager
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.google.android.libraries.identity.googleid.GoogleIdTokenParsingException
import com.google.gson.JsonParser
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import org.json.JSONException

@Singleton
class CredentialManagerGoogleAuthClient @Inject constructor(
    @ApplicationContext private val context: Context
) : GoogleAuthClient {

    /**
     * Created on first use from the application context, so one instance serves the singleton; the
     * activity context is passed separately for each request.
     */
    private val credentialManager: CredentialManager by lazy {
        CredentialManager.create(context)
    }

    @Throws(
        PackageManager.NameNotFoundException::class,
        GoogleIdTokenParsingException::class,
        JSONException::class
    )
    override suspend fun requestGoogleSignIn(activityContext: Context): GoogleAccount {
        val googleIdOption = GetGoogleIdOption.Builder()
            .setServerClientId("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com")
            .setFilterByAuthorizedAccounts(false)
            .build()

        val request = GetCredentialRequest.Builder()
            .addCredentialOption(googleIdOption)
            .build()

        // Suspends while the account picker is shown; a cancelled or failed request throws from
        // here.
        val response = credentialManager.getCredential(
            context = activityContext,
            request = request
        )

        val credential = response.credential
        if (
            credential is CustomCredential &&
            credential.type == GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL
        ) {
            // Parses the credential's data bundle; malformed data throws
            // GoogleIdTokenParsingException.
            val googleCredential = GoogleIdTokenCredential.createFrom(credential.data)
            return GoogleAccount(
                googleId = googleCredential.id,
                displayName = googleCredential.displayName ?: "Пользователь",
                photoUrl = googleCredential.profilePictureUri?.toString(),
                email = extractEmail(googleCredential.idToken),
                idToken = googleCredential.idToken,
            )
        }

        // Any other credential type ends in an IllegalStateException.
        error("Не удалось получить аккаунт Google")
    }

    override suspend fun signOut() {
        // Failures while clearing are swallowed, so signOut never throws.
        runCatching {
            credentialManager.clearCredentialState(ClearCredentialStateRequest())
        }
    }

    // Reads the "email" claim from the ID token's payload segment; returns "" on any failure.
    private fun extractEmail(idToken: String?): String {
        if (idToken.isNullOrBlank()) return ""
        return runCatching {
            // A JWT is header.payload.signature, so index 1 is the claims segment; a token without
            // a dot yields "".
            val payload = idToken.split(".").getOrNull(1) ?: return@runCatching ""
            // JWT segments are base64url without padding, so these flags are needed for decoding
            // to succeed.
            val decodedBytes = Base64.decode(payload, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
            val payloadJson = String(decodedBytes, Charsets.UTF_8)
            // A missing or JSON-null email claim becomes "", as does a payload that is not a JSON
            // object.
            JsonParser.parseString(payloadJson)
                .asJsonObject
                .get("email")
                ?.takeUnless { it.isJsonNull }
                ?.asString
                .orEmpty()
        }.getOrDefault("")
    }
}
