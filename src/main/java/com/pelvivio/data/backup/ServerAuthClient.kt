package com.pelvivio.data.backup

import com.pelvivio.data.prefs.UserPreferencesRepository
import com.google.gson.JsonParser
import java.net.HttpURLConnection
import java.net.URL
import java.util.Base64
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext

/**
 * Клиент `POST /auth`: обменивает Google ID-токен на серверный JWT.
 *
 * Двухшаговый обмен: Google ID-токен → POST /auth → серверный JWT, который кэшируется.
 * Повторный обмен выполняется по требованию через [ensureJwt].
 */
@Singleton
class ServerAuthClient @Inject constructor(
    private val prefs: UserPreferencesRepository,
) {
    /**
     * Message of the latest failure. Only a successful exchange clears it, so it may still hold an
     * old error when ensureJwt returns a cached token.
     */
    var lastError: String? = null
        private set

    /** Сохраняет Google ID-токен (для последующего обмена на JWT), ещё не обменивая. */
    suspend fun saveGoogleIdToken(idToken: String) {
        if (idToken.isNotBlank()) prefs.saveGoogleIdToken(idToken)
    }

    /** Обменивает Google ID-токен на JWT и кэширует его. false + [lastError] при ошибке. */
    suspend fun exchangeAndSave(idToken: String): Boolean {
        return try {
            if (idToken.isBlank()) {
                lastError = "Google ID-токен пуст — нужен вход через Google"
                return false
            }
            val body = """{"idToken":"${idToken.jsonEscape()}"}"""
            val headers = mapOf("Content-Type" to "application/json")
            val (code, text) = request("POST", ENDPOINT, body, headers)
            if (code != 200) {
                // The body is cut to 120 characters to keep the message short.
                lastError = "сервер: HTTP $code ${text.take(120)}"
                return false
            }
            // A body that is not a JSON object throws here and ends in the catch as false.
            val token = JsonParser.parseString(text).asJsonObject.get("token")?.asString
            if (token.isNullOrBlank()) {
                lastError = "в ответе сервера нет token"
                return false
            }
            prefs.saveServerJwt(token)
            lastError = null
            true
        } catch (e: Exception) {
            // Falls back to the class name, so a failed call never leaves lastError null.
            lastError = e.message ?: e.javaClass.simpleName
            false
        }
    }

    /**
     * Возвращает действующий серверный JWT. Если сохранённого JWT нет или он просрочен — заново
     * обменивает сохранённый Google ID-токен. null, если ни JWT, ни Google-токена не хватило.
     */
    suspend fun ensureJwt(): String? {
        val saved = prefs.serverJwt.first()
        // A malformed token, or one without exp, counts as expired and triggers a new exchange.
        if (!saved.isNullOrBlank() && jwtNotExpired(saved)) return saved

        val google = prefs.googleIdToken.first()
        if (google.isNullOrBlank()) {
            lastError = "нет JWT и нет Google ID-токена — войдите через Google"
            return null
        }
        if (!exchangeAndSave(google)) return null
        // The token is read back from prefs because exchangeAndSave reports only success.
        return prefs.serverJwt.first()
    }

    /** Сбросить сохранённый серверный JWT. */
    suspend fun invalidate() = prefs.saveServerJwt(null)

    // --- HTTP и JWT-утилиты ---

    suspend fun request(
        method: String,
        url: String,
        body: String?,
        headers: Map<String, String> = emptyMap(),
    ): Pair<Int, String> = withContext(Dispatchers.IO) {
        val conn = (URL(url).openConnection() as HttpURLConnection).apply {
            connectTimeout = 10_000
            readTimeout = 30_000
            requestMethod = method
            headers.forEach { (k, v) -> setRequestProperty(k, v) }
            if (body != null) {
                doOutput = true
                outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
            }
        }
        try {
            // For status 400 and above inputStream throws, so the body comes from errorStream. A
            // null stream gives an empty string.
            val stream = if (conn.responseCode < 400) conn.inputStream else conn.errorStream
            conn.responseCode to (stream?.bufferedReader(Charsets.UTF_8)?.readText() ?: "")
        } finally {
            conn.disconnect()
        }
    }

    /** true, если срок из claim exp ещё не истёк. */
    private fun jwtNotExpired(token: String): Boolean {
        val parts = token.split(".")
        if (parts.size != 3) return false
        return runCatching {
            val payload = Base64.getUrlDecoder().decode(parts[1]).toString(Charsets.UTF_8)
            val exp = JsonParser.parseString(payload).asJsonObject.get("exp") ?: return@runCatching false
            // exp is in seconds. With exp 1700000000 the token is valid while currentTimeMillis is
            // below 1700000000000.
            System.currentTimeMillis() / 1000 < exp.asLong
        }.getOrDefault(false)
    }

    /**
     * Backslashes are doubled first, so the ones added before quotes are not doubled again.
     */
    private fun String.jsonEscape(): String = replace("\\", "\\\\").replace("\"", "\\\"")

    companion object {
        /** Шлюз авторизации; the system property pelvivio.auth.url points it elsewhere. */
        private val ENDPOINT: String get() = System.getProperty("pelvivio.auth.url", "https://pelvivio.example/auth")
    }
}
