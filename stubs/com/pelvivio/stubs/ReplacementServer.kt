package com.pelvivio.stubs

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * Small working replacement of the app's own servers, on a free localhost port, its data in
 * memory. [start] points the app at it through the system properties that stand where the
 * servers' URLs were constants (the code's URLs are their defaults).
 *
 * The auth gateway lives here: POST /auth takes a Google ID token, checks its form and claims, and
 * answers a JWT (HMAC-SHA256, sub and numeric exp) that [subjectOf] checks for the other endpoints.
 * The other servers install their routes from their own files (SnapshotServer, SharedWishlistServer,
 * UpdateFeedServer, YandexDiskServer).
 */
class ReplacementServer private constructor(private val http: HttpServer) {
    val baseUrl: String = "http://127.0.0.1:${http.address.port}"

    /** Lifetime of the JWTs that /auth hands out. */
    var jwtLifetimeSeconds: Long = 3600

    /** While false, /auth answers 503, as a gateway that is down. */
    @Volatile var authAvailable: Boolean = true

    /** Number of tokens /auth has handed out. */
    @Volatile var tokensIssued: Int = 0
        private set

    /** This server's update feed: the release it offers. */
    val updateFeed = UpdateFeed()

    /** This server's Yandex Disk account and OAuth page. */
    val yandexDisk = YandexDisk(baseUrl)

    /** While false, /shared-groups answers 503, as a server that is down. */
    @Volatile var wishlistAvailable: Boolean = true

    /** Families (short codes) per JWT subject: the invite registry records them, the shared-wishlist server reads them. */
    internal val families = ConcurrentHashMap<String, MutableSet<String>>()

    private val secret = ByteArray(32).also { SecureRandom().nextBytes(it) }
    private val encoder = Base64.getUrlEncoder().withoutPadding()
    private val properties = mutableListOf<String>()

    /** One answer: status, body and its content type. */
    class Reply(val code: Int, val body: ByteArray = ByteArray(0), val contentType: String = JSON) {
        constructor(code: Int, text: String) : this(code, text.toByteArray())

        companion object {
            /** [body] as JSON, with status [code]. */
            fun json(body: JsonObject, code: Int = 200) = Reply(code, body.toString())

            /** Status [code] with `{"error": name}`. */
            fun error(code: Int, name: String) = json(JsonObject().apply { addProperty("error", name) }, code)
        }
    }

    init {
        route("/auth") { auth(it) }
    }

    /** Serves every path under [prefix] with [handler]; a thrown exception answers 500. */
    fun route(prefix: String, handler: (HttpExchange) -> Reply) {
        http.createContext(prefix) { exchange ->
            val reply = runCatching { handler(exchange) }.getOrElse { Reply(500, it.message ?: "error") }
            exchange.responseHeaders.add("Content-Type", reply.contentType)
            exchange.sendResponseHeaders(reply.code, if (reply.body.isEmpty()) -1 else reply.body.size.toLong())
            if (reply.body.isNotEmpty()) exchange.responseBody.use { it.write(reply.body) }
            exchange.close()
        }
    }

    /** Points the app's setting [name] at [url] until [stop]. */
    fun setting(name: String, url: String) {
        System.setProperty(name, url)
        properties += name
    }

    fun stop() {
        http.stop(0)
        properties.forEach { System.clearProperty(it) }
    }

    private fun auth(exchange: HttpExchange): Reply {
        if (exchange.requestMethod != "POST") return Reply(405)
        if (!authAvailable) return Reply(503, "unavailable")
        val idToken = exchange.json()?.get("idToken")?.takeIf { it.isJsonPrimitive }?.asString
            ?: return Reply.error(400, "idToken required")
        val claims = claims(idToken) ?: return Reply.error(401, "bad id token")
        val sub = claims.get("sub")?.asString
        val email = claims.get("email")?.asString
        val exp = claims.get("exp")?.asLong ?: 0
        if (sub.isNullOrBlank() || email.isNullOrBlank() || !email.contains('@') || exp <= nowSeconds()) {
            return Reply.error(401, "bad id token")
        }
        tokensIssued++
        return Reply.json(JsonObject().apply { addProperty("token", jwt(sub)) })
    }

    private fun jwt(sub: String): String {
        val header = encoder.encodeToString("""{"alg":"HS256","typ":"JWT"}""".toByteArray())
        val payload = encoder.encodeToString(JsonObject().apply {
            addProperty("sub", sub)
            addProperty("exp", nowSeconds() + jwtLifetimeSeconds)
        }.toString().toByteArray())
        return "$header.$payload.${sign("$header.$payload")}"
    }

    /** The sub of the request's valid Bearer JWT, or null (missing, forged or expired). */
    fun subjectOf(exchange: HttpExchange): String? {
        val token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim() ?: return null
        val parts = token.split(".")
        if (parts.size != 3) return null
        if (!MessageDigest.isEqual(sign("${parts[0]}.${parts[1]}").toByteArray(), parts[2].toByteArray())) return null
        val claims = claims(token) ?: return null
        val exp = claims.get("exp")?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isNumber }?.asLong ?: return null
        if (exp <= nowSeconds()) return null
        return claims.get("sub")?.asString
    }

    private fun claims(token: String): JsonObject? = runCatching {
        val parts = token.split(".")
        require(parts.size == 3)
        JsonParser.parseString(Base64.getUrlDecoder().decode(parts[1]).toString(Charsets.UTF_8)).asJsonObject
    }.getOrNull()

    private fun sign(data: String): String {
        val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(secret, "HmacSHA256")) }
        return encoder.encodeToString(mac.doFinal(data.toByteArray()))
    }

    private fun nowSeconds() = System.currentTimeMillis() / 1000

    companion object {
        const val JSON = "application/json; charset=utf-8"

        /** Starts on a free localhost port and points the app's settings at it. */
        fun start(): ReplacementServer {
            val server = ReplacementServer(HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0))
            server.setting("pelvivio.auth.url", "${server.baseUrl}/auth")
            server.installSnapshotServer()
            server.installSharedWishlistServer()
            server.installUpdateFeed()
            server.installYandexDisk()
            server.http.start()
            return server
        }
    }
}

/** The request's body as text. */
internal fun HttpExchange.text(): String = requestBody.readBytes().toString(Charsets.UTF_8)

/** The request's body as a JSON object, or null when it is none. */
internal fun HttpExchange.json(): JsonObject? = runCatching { JsonParser.parseString(text()).asJsonObject }.getOrNull()

/** The value of field [name] as text, empty when it is absent or no plain value. */
internal fun JsonObject.text(name: String): String = get(name)?.takeIf { it.isJsonPrimitive }?.asString.orEmpty()
