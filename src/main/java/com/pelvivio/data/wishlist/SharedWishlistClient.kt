/*
 * Client for shared wishlist groups, family invite lookup and wish reservations on the sync
 * server. Each public method first gets a session token from auth, then makes one HTTP call
 * through auth.request with a Bearer header, then maps the status code to its own result style.
 * fetchGroups throws on any failure. publishGroup and resolveFamilyName return a ShareResult.
 * deleteGroup and setReservation return only true or false. Whatever the result style, every 401
 * response calls auth.invalidate().
 */
package com.pelvivio.data.wishlist

import com.pelvivio.data.backup.BackupCodec
import com.pelvivio.data.backup.ServerAuthClient
import com.pelvivio.data.backup.SnapshotCrypto
import com.pelvivio.data.backup.SyncTransport
import com.google.gson.JsonParser
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Реализация [SharedWishlistApi] поверх сервера синхронизации:
 * [ServerAuthClient] для сессии (сессионный JWT) и [SyncTransport] для
 * скачивания снимка по ссылке.
 *
 * Каждый вызов сам получает JWT через `ensureJwt()`; при 401 сбрасывает
 * сессию. Все сетевые вызовы — на `Dispatchers.IO`.
 */
@Singleton
class SharedWishlistClient @Inject constructor(
    private val auth: ServerAuthClient,
    private val transport: SyncTransport,
) : SharedWishlistApi {

    /**
     * Reports every failure by throwing IllegalStateException through error(), including a missing
     * token, a thrown transport error and any status other than 200 or 401, so callers must catch
     * it.
     */
    override suspend fun fetchGroups(): List<SharedGroupDoc> = withContext(Dispatchers.IO) {
        val jwt = auth.ensureJwt()
            ?: error("Нет входа на сервер синхронизации: ${auth.lastError ?: "проверьте интернет"}")
        // A transport failure becomes an error whose message includes the original exception's
        // message, or its class name when the message is null.
        val (code, body) = try {
            auth.request("GET", "$endpoint/shared-groups", null, mapOf("Authorization" to "Bearer $jwt"))
        } catch (e: Throwable) {
            error("Сервер недоступен: ${e.message ?: e.javaClass.simpleName}")
        }
        when (code) {
            200 -> parseGroups(body)
            401 -> {
                auth.invalidate()
                error("Сессия на сервере истекла — войдите через Google и повторите")
            }
            else -> error("Сервер вернул HTTP $code для списка групп")
        }
    }

    /**
     * The document is serialized once and sent in up to two attempts. Only a thrown exception
     * triggers the second attempt. Any HTTP status, even 500, returns at once. For example, if the
     * first attempt times out and the second gets 403, the result is Forbidden.
     */
    override suspend fun publishGroup(doc: SharedGroupDoc): ShareResult<Unit> = withContext(Dispatchers.IO) {
        val jwt = auth.ensureJwt() ?: return@withContext ShareResult.NoAuth
        val payload = GsonHolder.gson.toJson(doc)
        var lastError: String? = null
        // Один повтор при сетевом сбое.
        repeat(2) {
            val result = try {
                auth.request(
                    "PUT", "$endpoint/shared-groups/${doc.groupId}",
                    payload,
                    mapOf(
                        "Authorization" to "Bearer $jwt",
                        "Content-Type" to "application/json",
                    ),
                )
            } catch (e: Throwable) {
                lastError = e.message ?: e.javaClass.simpleName
                // Ends only this iteration, so the loop goes on to the second attempt, or falls
                // through after it.
                return@repeat
            }
            val (code, _) = result
            return@withContext when (code) {
                200 -> ShareResult.Ok(Unit)
                401 -> { auth.invalidate(); ShareResult.NoAuth }
                403 -> ShareResult.Forbidden
                404 -> ShareResult.NotFound
                else -> ShareResult.Server(code)
            }
        }
        // Reached only when both attempts threw, and it carries the message of the later one.
        ShareResult.Network(lastError ?: "нет связи с сервером")
    }

    /**
     * Every failure gives false: no token, a thrown error, or any status other than 200. On 401 it
     * also resets the session.
     */
    override suspend fun deleteGroup(groupId: String): Boolean = withContext(Dispatchers.IO) {
        val jwt = auth.ensureJwt() ?: return@withContext false
        val (code, _) = try {
            auth.request(
                "DELETE", "$endpoint/shared-groups/$groupId",
                null,
                mapOf("Authorization" to "Bearer $jwt"),
            )
        } catch (e: Throwable) { return@withContext false }
        if (code == 401) auth.invalidate()
        code == 200
    }

    /**
     * Sends the flag and the reserver as a JSON body. As with deleteGroup, the caller cannot tell
     * an auth failure from a network failure, because both give false.
     */
    override suspend fun setReservation(
        groupId: String, wishId: String, reserved: Boolean, reservedBy: String?,
    ): Boolean = withContext(Dispatchers.IO) {
        val jwt = auth.ensureJwt() ?: return@withContext false
        val body = GsonHolder.gson.toJson(
            mapOf("wishId" to wishId, "reserved" to reserved, "reservedBy" to reservedBy),
        )
        val (code, _) = try {
            auth.request(
                "POST", "$endpoint/shared-groups/$groupId/reserve",
                body,
                mapOf(
                    "Authorization" to "Bearer $jwt",
                    "Content-Type" to "application/json",
                ),
            )
        } catch (e: Throwable) { return@withContext false }
        if (code == 401) auth.invalidate()
        code == 200
    }

    override suspend fun resolveFamilyName(code: String): ShareResult<String> = withContext(Dispatchers.IO) {
        // The code is trimmed and upper-cased before the check, so " ab12cd " becomes "AB12CD" and
        // passes. "ab-12c" fails on the dash and returns NotFound without any network call.
        // isLetterOrDigit also accepts non-Latin letters.
        val needle = code.trim().uppercase()
        // Код семьи — ровно 6 букв или цифр.
        if (needle.length != 6 || !needle.all { it.isLetterOrDigit() }) return@withContext ShareResult.NotFound
        val jwt = auth.ensureJwt() ?: return@withContext ShareResult.NoAuth
        val (status, body) = try {
            auth.request("GET", "$endpoint/invites/$needle", null, mapOf("Authorization" to "Bearer $jwt"))
        } catch (e: Throwable) {
            return@withContext ShareResult.Network(e.message ?: e.javaClass.simpleName)
        }
        when (status) {
            200 -> {
                // { url, key } — скачиваем и расшифровываем снимок семьи, чтобы получить её имя.
                val (url, key) = runCatching {
                    val obj = JsonParser.parseString(body).asJsonObject
                    obj.get("url")?.takeIf { !it.isJsonNull }?.asString.orEmpty() to
                        obj.get("key")?.takeIf { !it.isJsonNull }?.asString.orEmpty()
                }.getOrNull() ?: ("" to "")
                if (url.isBlank() || key.isBlank()) return@withContext ShareResult.Network("в ответе реестра нет ссылки на снимок")
                val enc = transport.downloadSnapshot(url)
                    ?: return@withContext ShareResult.Network("снимок семьи не скачался")
                // Any exception from decryption or decoding becomes a Network result whose text
                // includes the exception message.
                runCatching {
                    val json = SnapshotCrypto.decrypt(enc, key)
                    val backup = BackupCodec.fromJson(json)
                    // The name falls back in order: the family name, then the owner's display
                    // name, then the normalized code itself. Blank strings are skipped at each
                    // step.
                    ShareResult.Ok(
                        backup.family?.name?.takeIf { it.isNotBlank() }
                            ?: backup.ownerDisplayName?.takeIf { it.isNotBlank() }
                            ?: needle,
                    )
                }.getOrElse { ShareResult.Network("снимок семьи не расшифровался: ${it.message ?: it.javaClass.simpleName}") }
            }
            401 -> { auth.invalidate(); ShareResult.NoAuth }
            404 -> ShareResult.NotFound
            else -> ShareResult.Server(status)
        }
    }

    /**
     * The result is always a list and never an exception. Malformed JSON, a missing "groups"
     * array, or a type mismatch inside any element makes the whole result empty. Elements that are
     * not objects are skipped one by one. The return inside the runCatching lambda exits
     * parseGroups directly, because runCatching is inline.
     */
    private fun parseGroups(body: String): List<SharedGroupDoc> = runCatching {
        val root = JsonParser.parseString(body).asJsonObject
        val arr = root.get("groups")?.takeIf { it.isJsonArray }?.asJsonArray ?: return emptyList()
        arr.mapNotNull { el ->
            if (!el.isJsonObject) return@mapNotNull null
            val o = el.asJsonObject
            SharedGroupDoc(
                groupId = o.str("groupId"),
                ownerFamilyCode = o.str("ownerFamilyCode"),
                ownerFamilyName = o.str("ownerFamilyName"),
                title = o.str("title"),
                wishes = o.get("wishes")?.takeIf { it.isJsonArray }?.asJsonArray?.mapNotNull { w ->
                    if (!w.isJsonObject) return@mapNotNull null
                    val x = w.asJsonObject
                    SharedWishDoc(
                        wishId = x.str("wishId"),
                        title = x.str("title"),
                        description = x.nstr("description"),
                        url = x.nstr("url"),
                        imageUrl = x.nstr("imageUrl"),
                        priority = x.str("priority", "normal"),
                        ownerId = x.str("ownerId"),
                        isReserved = x.bool("isReserved"),
                        reservedBy = x.nstr("reservedBy"),
                        reservedAt = x.nlng("reservedAt"),
                        updatedAt = x.lng("updatedAt"),
                    )
                } ?: emptyList(),
                guestCodes = o.get("guestCodes")?.takeIf { it.isJsonArray }?.asJsonArray
                    ?.mapNotNull { if (it.isJsonNull) null else it.asString } ?: emptyList(),
                updatedAt = o.lng("updatedAt"),
            )
        }
    }.getOrDefault(emptyList())

    /**
     * A non-primitive value, such as an object or array, falls back to the default instead of
     * throwing.
     */
    private fun com.google.gson.JsonObject.str(k: String, default: String = ""): String =
        get(k)?.takeIf { it.isJsonPrimitive }?.asString ?: default

    /**
     * A JSON null gives null, but an object or array value throws, and parseGroups then returns an
     * empty list.
     */
    private fun com.google.gson.JsonObject.nstr(k: String): String? =
        get(k)?.takeIf { !it.isJsonNull }?.asString

    /**
     * A string that is not a number makes asLong throw NumberFormatException, which the caller
     * turns into an empty list. Only a missing key or a JSON null uses the default.
     */
    private fun com.google.gson.JsonObject.lng(k: String, default: Long = 0L): Long =
        get(k)?.takeIf { !it.isJsonNull }?.asLong ?: default

    /**
     * Like lng, but a missing key or a JSON null gives null instead of a default.
     */
    private fun com.google.gson.JsonObject.nlng(k: String): Long? =
        get(k)?.takeIf { !it.isJsonNull }?.asLong

    /**
     * With Gson's own parser, asBoolean on a non-boolean primitive returns false for any text
     * other than "true".
     */
    private fun com.google.gson.JsonObject.bool(k: String, default: Boolean = false): Boolean =
        get(k)?.takeIf { !it.isJsonNull }?.asBoolean ?: default

    private companion object {
        /**
         * The getter reads the system property on every access, so changing the property affects
         * later requests. Without it, the built-in default host is used.
         */
        val endpoint: String get() = System.getProperty("pelvivio.wishlist.url", "https://sync.example")
    }
}
