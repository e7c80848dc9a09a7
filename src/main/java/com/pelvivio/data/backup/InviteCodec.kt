/*
 * Turns a SyncInvite into a prefixed, URL-safe Base64 JSON string and back. Decoding reports every
 * failure as an IllegalStateException, including a blank url or key.
 */
package com.pelvivio.data.backup

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.util.Base64

/** Кодирование приглашения в строку и обратно. */
object InviteCodec {

    const val PREFIX = "fh-v2:"

    fun encode(invite: SyncInvite): String {
        val json = JsonObject().apply {
            addProperty("v", 2)
            addProperty("u", invite.url)
            addProperty("k", invite.key)
        }
        // The unpadded URL-safe alphabet keeps the code free of '+', '/' and '='.
        val raw = Base64.getUrlEncoder().withoutPadding()
            .encodeToString(json.toString().toByteArray(Charsets.UTF_8))
        return PREFIX + raw
    }

    fun decode(text: String): SyncInvite {
        return try {
            // removePrefix leaves the text unchanged when the prefix is absent, so a bare body
            // still decodes; the "v" field is never checked.
            val body = text.trim().removePrefix(PREFIX)
            val bytes = Base64.getUrlDecoder().decode(body)
            val json = JsonParser.parseString(String(bytes, Charsets.UTF_8)).asJsonObject
            SyncInvite(url = json.str("u"), key = json.str("k"))
                .takeIf { it.url.isNotBlank() && it.key.isNotBlank() }
                ?: error("Неверный код семьи")
        } catch (e: IllegalStateException) {
            // error() above already throws IllegalStateException, so it is passed through rather
            // than wrapped again.
            throw e
        } catch (e: Exception) {
            throw IllegalStateException("Неверный код семьи", e)
        }
    }

    /**
     * Missing, null, object or array fields read as an empty string, which decode then rejects as
     * blank.
     */
    private fun JsonObject.str(name: String): String =
        get(name)?.takeIf { it.isJsonPrimitive && !it.isJsonNull }?.asString.orEmpty()
}
