/*
 * Sends sync operations to a snapshot server over HTTP. Each method gets a JWT from the injected
 * auth client, sends the request through that client's request method with a Bearer header, and
 * turns the returned status and body into a result. The auth client is the only network path. On
 * 401, every method calls its invalidate() before returning or throwing. Snapshot publish and
 * download throw on failure, while the invite and member methods return false, null or an empty
 * list instead.
 */
package com.pelvivio.data.backup

import com.google.gson.JsonArray
import com.google.gson.JsonParser
import java.io.IOException
import java.net.URI
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Транспорт синхронизации поверх сервера снимков (PUT/GET /snapshots/{id},
 * /invites/{code}, /invites/{code}/members). Получение и сброс JWT целиком
 * принадлежат [ServerAuthClient], здесь только маршрутизация конкретного пути.
 *
 * На любой 401 JWT сбрасывается ([ServerAuthClient.invalidate]); `publishSnapshot`
 * и `downloadSnapshot` после этого поднимают [ServerAuthRequired], остальные
 * методы возвращают false/null/пустой список.
 */
@Singleton
class ServerSnapshotTransport @Inject constructor(
    private val auth: ServerAuthClient
) : SyncTransport {

    /**
     * Returns the "url" field when the reply parses as a JSON object holding a string there.
     * Otherwise it returns the request URL itself, so userId "u1" yields
     * "$SERVER_BASE/snapshots/u1".
     */
    override suspend fun publishSnapshot(userId: String, payload: String): String {
        // A null token ends the call before any request is sent, and the auth client's lastError
        // text goes into the exception message.
        val jwt = auth.ensureJwt()
            ?: throw ServerAuthRequired(
                "Не удалось войти на сервер синхронизации: ${auth.lastError ?: "причина неизвестна"}"
            )
        val url = "$SERVER_BASE/snapshots/$userId"
        val headers = mapOf("Authorization" to "Bearer $jwt")
        val (status, body) = auth.request("PUT", url, payload, headers)
        if (status == 401) {
            auth.invalidate()
            throw ServerAuthRequired("JWT отклонён сервером — войдите заново")
        }
        // Other failures become IOException rather than ServerAuthRequired, so callers can tell a
        // login problem from a transport or server error.
        if (status != 200) throw IOException("Сервер снимков: HTTP $status $body")
        return runCatching { JsonParser.parseString(body).asJsonObject.get("url")?.asString }.getOrNull()
            ?: "$SERVER_BASE/snapshots/$userId"
    }

    override suspend fun downloadSnapshot(url: String): String? {
        // The host check runs before ensureJwt, so a link to another server returns null without
        // asking for a token or sending one.
        if (!sameServer(url)) return null
        val jwt = auth.ensureJwt()
            ?: throw ServerAuthRequired(
                "Не удалось войти на сервер синхронизации: ${auth.lastError ?: "причина неизвестна"}"
            )
        val headers = mapOf("Authorization" to "Bearer $jwt")
        val (status, body) = auth.request("GET", url, null, headers)
        if (status == 401) {
            auth.invalidate()
            throw ServerAuthRequired("JWT отклонён сервером — войдите заново")
        }
        // Unlike publishSnapshot, any status other than 200 or 401 yields null instead of an
        // exception.
        return if (status == 200) body else null
    }

    /**
     * PUT /invites/{code} с телом `{"url","key"}`; код уходит в верхнем регистре.
     */
    override suspend fun registerInvite(code: String, url: String, keyBase64: String): Boolean {
        val jwt = auth.ensureJwt() ?: return false
        val body = """{"url":"${jsonEscape(url)}","key":"${jsonEscape(keyBase64)}"}"""
        val invitePath = code.uppercase()
        val reqUrl = "$SERVER_BASE/invites/$invitePath"
        val headers = mapOf("Authorization" to "Bearer $jwt", "Content-Type" to "application/json")
        val (status, resp) = auth.request("PUT", reqUrl, body, headers)
        return when (status) {
            200 -> true
            401 -> { auth.invalidate(); false }
            else -> {
                // Only the first 120 characters of the response are logged.
                println("PelviVioSync: код $code не зарегистрирован: HTTP $status ${resp.take(120)}")
                false
            }
        }
    }

    /**
     * GET /invites/{code}: раскладывает ответ в [SyncInvite] только если
     * обе части, `url` и `key`, присутствуют и непусты.
     */
    override suspend fun lookupInvite(code: String): SyncInvite? {
        val jwt = auth.ensureJwt() ?: return null
        // Upper-casing makes "ab12" and "AB12" address the same invite.
        val invitePath = code.uppercase()
        val reqUrl = "$SERVER_BASE/invites/$invitePath"
        val headers = mapOf("Authorization" to "Bearer $jwt")
        val (status, body) = auth.request("GET", reqUrl, null, headers)
        if (status == 401) {
            auth.invalidate()
            return null
        }
        if (status != 200) return null
        return runCatching {
            val obj = com.google.gson.JsonParser.parseString(body).asJsonObject
            // This return leaves lookupInvite itself because runCatching is inline, so a missing
            // field gives null. A body that is not an object, or a field that is not a string,
            // throws and also ends as null via getOrNull.
            val url = obj.get("url")?.asString ?: return null
            val key = obj.get("key")?.asString ?: return null
            if (url.isBlank() || key.isBlank()) return null
            SyncInvite(url, key)
        }.getOrNull()
    }

    override suspend fun registerMember(
        code: String, ownerId: String, name: String, url: String, keyBase64: String
    ): Boolean {
        val jwt = auth.ensureJwt() ?: return false
        val body = """{"url":"${jsonEscape(url)}","name":"${jsonEscape(name)}","key":"${jsonEscape(keyBase64)}"}"""
        val invitePath = code.uppercase()
        // Members are added under the members subpath but read back by lookupMembers from the
        // plain invite document.
        val reqUrl = "$SERVER_BASE/invites/$invitePath/members"
        val headers = mapOf("Authorization" to "Bearer $jwt", "Content-Type" to "application/json")
        val (status, resp) = auth.request("POST", reqUrl, body, headers)
        return when (status) {
            200 -> true
            401 -> { auth.invalidate(); false }
            else -> {
                println("PelviVioSync: участник $ownerId не прописан в коде $code: HTTP $status ${resp.take(120)}")
                false
            }
        }
    }

    override suspend fun lookupMembers(code: String): List<PeerLink> {
        val jwt = auth.ensureJwt() ?: return emptyList()
        val invitePath = code.uppercase()
        // This is the same GET as lookupInvite, but only the reply's "members" array is used.
        val reqUrl = "$SERVER_BASE/invites/$invitePath"
        val headers = mapOf("Authorization" to "Bearer $jwt")
        val (status, body) = auth.request("GET", reqUrl, null, headers)
        if (status == 401) {
            auth.invalidate()
            return emptyList()
        }
        if (status != 200) return emptyList()
        // A body that does not parse, or a field of the wrong JSON type, yields an empty list
        // through getOrDefault.
        return runCatching {
            val arr = JsonParser.parseString(body).asJsonObject
                .get("members")?.asJsonArray ?: JsonArray()
            // Non-object entries are dropped, missing fields become "", and entries with a blank
            // url are filtered out. For example, [{"name":"A"},{"url":"x"}] yields one PeerLink
            // with empty ownerId and name.
            arr.mapNotNull { el ->
                if (!el.isJsonObject) return@mapNotNull null
                val o = el.asJsonObject
                PeerLink(
                    o.get("ownerId")?.asString ?: "",
                    o.get("name")?.asString ?: "",
                    o.get("url")?.asString ?: ""
                )
            }.filter { it.url.isNotBlank() }
        }.getOrDefault(emptyList())
    }

    /**
     * Backslashes are doubled first so the backslashes added before quotes are not doubled again;
     * a"b\c becomes a\"b\\c.
     */
    private fun jsonEscape(s: String): String = s.replace("\\", "\\\\").replace("\"", "\\\"")

    /** Принимаем только ссылки на тот же сервер — JWT передаётся в Authorization. */
    private fun sameServer(url: String): Boolean = runCatching {
        val u = URI(url)
        val base = URI(SERVER_BASE)
        // A URL that fails to parse throws inside runCatching, so it counts as another server, and
        // so does one without a path or with another scheme or port than the server's.
        u.host != null && u.scheme == base.scheme && u.host == base.host && u.port == base.port &&
            !u.path.isNullOrBlank()
    }.getOrDefault(false)

    /**
     * The getter reads the property on every access, so changing it at runtime affects all later
     * requests and host checks.
     */
    private companion object {
        /** The system property pelvivio.snapshot.url points it elsewhere. */
        val SERVER_BASE: String get() = System.getProperty("pelvivio.snapshot.url", "https://snapshot-server.example")
    }
}
