package com.pelvivio.stubs

import com.google.gson.JsonObject
import com.pelvivio.stubs.ReplacementServer.Reply
import com.sun.net.httpserver.HttpExchange
import java.net.HttpURLConnection
import java.net.URI
import java.net.URL
import java.net.URLDecoder
import java.util.Collections
import java.util.UUID

/**
 * Replacement of Yandex Disk's REST API and its OAuth page (YandexDiskClient, YandexOAuth), on
 * [ReplacementServer]. One Disk account, its files and folders in memory.
 *
 * OAuth (a sign-in service, a plain stand-in): GET /yandex-oauth/authorize?response_type=token&
 * client_id=&redirect_uri=&scope= redirects (302) to `redirect_uri#access_token=<token>&...` with a
 * token it issues, for the client id it registers in the app's setting pelvivio.yandex.clientId.
 *
 * Disk, under /v1/disk, each call with `Authorization: OAuth <token>` (401 for an unknown token):
 * PUT /resources?path= creates a folder (201, 409 if it exists); GET /resources/upload?path=&overwrite=
 * and GET /resources/download?path= answer a one-time {"href"} (PUT/GET /yandex-files/<id>, no
 * token); PUT /resources/publish?path= publishes, GET /resources?path=&fields=public_url reads its
 * public_url; GET /public/resources?public_key=&fields=file (no token) answers {"file"}.
 */
class YandexDisk internal constructor(private val baseUrl: String) {
    private val tokens = Collections.synchronizedSet(mutableSetOf<String>())
    private val folders = Collections.synchronizedSet(mutableSetOf("/", "/Приложения"))
    private val files = Collections.synchronizedMap(mutableMapOf<String, ByteArray>())
    private val published = Collections.synchronizedMap(mutableMapOf<String, String>())
    private val uploads = Collections.synchronizedMap(mutableMapOf<String, String>())
    private val downloads = Collections.synchronizedMap(mutableMapOf<String, String>())

    /** While false, the Disk API answers 503, as a service that is down. */
    @Volatile var up = true

    /** The file at [path] ("/Приложения/PelviVio/..."), or null. */
    fun file(path: String): ByteArray? = files[normalize(path)]

    /** Puts a file at [path], as another device of the same account would. */
    fun putFile(path: String, bytes: ByteArray) {
        files[normalize(path)] = bytes
    }

    /** Revokes every token the OAuth page gave out: the Disk answers 401 to them. */
    fun revokeTokens() = tokens.clear()

    /**
     * Opens the app's authorise URL as the browser would, and answers the redirect URI that the
     * OAuth page sends the browser back to (with the token in its fragment).
     */
    fun authorizeRedirect(authorizeUrl: String): String {
        val conn = (URL(authorizeUrl).openConnection() as HttpURLConnection).apply { instanceFollowRedirects = false }
        try {
            check(conn.responseCode == 302) { "OAuth page answered ${conn.responseCode}" }
            return conn.getHeaderField("Location")
        } finally {
            conn.disconnect()
        }
    }

    internal fun oauth(exchange: HttpExchange): Reply {
        val query = query(exchange.requestURI)
        val redirect = query["redirect_uri"]
        if (query["response_type"] != "token" || query["client_id"] != CLIENT_ID || redirect.isNullOrBlank()) {
            return Reply.error(400, "invalid_request")
        }
        val token = "y0_" + UUID.randomUUID().toString().replace("-", "")
        tokens += token
        exchange.responseHeaders.add("Location", "$redirect#access_token=$token&token_type=bearer&expires_in=31536000")
        return Reply(302)
    }

    internal fun disk(exchange: HttpExchange): Reply {
        val method = exchange.requestMethod
        val query = query(exchange.requestURI)
        val route = exchange.requestURI.path.removePrefix("/v1/disk")
        if (route == "/public/resources" && method == "GET") {
            val path = published.entries.firstOrNull { it.value == query["public_key"] }?.key
                ?: return Reply.error(404, "DiskNotFoundError")
            return Reply.json(JsonObject().apply { addProperty("file", downloadHref(path)) })
        }
        if (!up) return Reply.error(503, "ServiceUnavailable")
        val token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("OAuth ")?.trim()
        if (token == null || token !in tokens) return Reply.error(401, "UnauthorizedError")
        val path = query["path"]?.let { normalize(it) } ?: return Reply.error(400, "FieldValidationError")
        return when {
            route == "/resources" && method == "PUT" -> when {
                path in folders || path in files -> Reply.error(409, "DiskPathPointsToExistentDirectoryError")
                parent(path) !in folders -> Reply.error(409, "DiskPathDoesntExistsError")
                else -> {
                    folders += path
                    Reply.json(JsonObject().apply { addProperty("href", "$baseUrl/v1/disk/resources?path=$path") }, 201)
                }
            }
            route == "/resources" && method == "GET" -> when {
                path in files -> Reply.json(JsonObject().apply {
                    addProperty("path", "disk:$path")
                    addProperty("type", "file")
                    published[path]?.let { addProperty("public_url", it) }
                })
                path in folders -> Reply.json(JsonObject().apply {
                    addProperty("path", "disk:$path")
                    addProperty("type", "dir")
                })
                else -> Reply.error(404, "DiskNotFoundError")
            }
            route == "/resources/upload" && method == "GET" -> when {
                parent(path) !in folders -> Reply.error(409, "DiskPathDoesntExistsError")
                path in files && query["overwrite"] != "true" -> Reply.error(409, "DiskResourceAlreadyExistsError")
                else -> {
                    val id = UUID.randomUUID().toString()
                    uploads[id] = path
                    Reply.json(JsonObject().apply {
                        addProperty("href", "$baseUrl/yandex-files/$id")
                        addProperty("method", "PUT")
                        addProperty("templated", false)
                    })
                }
            }
            route == "/resources/download" && method == "GET" ->
                if (path in files) Reply.json(JsonObject().apply { addProperty("href", downloadHref(path)) }) else Reply.error(404, "DiskNotFoundError")
            route == "/resources/publish" && method == "PUT" -> {
                if (path !in files) return Reply.error(404, "DiskNotFoundError")
                published.getOrPut(path) { "$baseUrl/d/" + UUID.randomUUID().toString().replace("-", "") }
                Reply.json(JsonObject().apply { addProperty("href", "$baseUrl/v1/disk/resources?path=$path") })
            }
            else -> Reply.error(405, "MethodNotAllowed")
        }
    }

    /** The one-time upload and download links: PUT stores the body, GET answers the file. */
    internal fun transfer(exchange: HttpExchange): Reply {
        val id = exchange.requestURI.path.substringAfterLast('/')
        return when (exchange.requestMethod) {
            "PUT" -> {
                val path = uploads.remove(id) ?: return Reply.error(404, "NotFound")
                files[path] = exchange.requestBody.readBytes()
                Reply(201)
            }
            "GET" -> downloads.remove(id)?.let { files[it] }
                ?.let { Reply(200, it, "application/octet-stream") }
                ?: Reply.error(404, "NotFound")
            else -> Reply.error(405, "MethodNotAllowed")
        }
    }

    private fun downloadHref(path: String): String {
        val id = UUID.randomUUID().toString()
        downloads[id] = path
        return "$baseUrl/yandex-files/$id"
    }

    private fun parent(path: String) = path.substringBeforeLast('/').ifEmpty { "/" }

    /** "disk:/a/b/" and "/a/b" name the same resource. */
    private fun normalize(path: String) = "/" + path.removePrefix("disk:").trim('/')

    private fun query(uri: URI): Map<String, String> =
        uri.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
        }

    companion object {
        /** The OAuth application that the stand-in OAuth page knows. */
        const val CLIENT_ID = "pelvivio-test-client"
    }
}

internal fun ReplacementServer.installYandexDisk() {
    val disk = yandexDisk
    route("/yandex-oauth/authorize") { disk.oauth(it) }
    route("/v1/disk") { disk.disk(it) }
    route("/yandex-files/") { disk.transfer(it) }
    setting("pelvivio.yandex.disk.url", "$baseUrl/v1/disk")
    setting("pelvivio.yandex.oauth.url", "$baseUrl/yandex-oauth/authorize")
    setting("pelvivio.yandex.clientId", YandexDisk.CLIENT_ID)
}
