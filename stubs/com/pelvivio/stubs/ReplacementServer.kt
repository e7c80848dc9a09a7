package com.pelvivio.stubs

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * Small working replacement of the app's own servers, on a free localhost port, data in memory.
 * [start] points the app at it through the system properties that stand where the servers' URLs
 * were constants. The auth gateway: POST /auth takes a Google ID token, checks its form and claims,
 * and answers a JWT (HMAC-SHA256, sub and numeric exp) that [subjectOf] checks for the other
 * endpoints.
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

    private val secret = ByteArray(32).also { SecureRandom().nextBytes(it) }
    private val encoder = Base64.getUrlEncoder().withoutPadding()

    init {
        http.createContext("/auth") { exchange -> handle(exchange) { auth(it) } }
    }

    fun stop() {
        http.stop(0)
        PROPERTIES.forEach { System.clearProperty(it) }
    }

    private fun auth(exchange: HttpExchange): Pair<Int, String> {
        if (exchange.requestMethod != "POST") return 405 to ""
        if (!authAvailable) return 503 to "unavailable"
        val idToken = runCatching {
            JsonParser.parseString(exchange.requestBody.readBytes().toString(Charsets.UTF_8)).asJsonObject.get("idToken").asString
        }.getOrNull() ?: return 400 to """{"error":"idToken required"}"""
        val claims = claims(idToken) ?: return 401 to """{"error":"bad id token"}"""
        val sub = claims.get("sub")?.asString
        val email = claims.get("email")?.asString
        val exp = claims.get("exp")?.asLong ?: 0
        if (sub.isNullOrBlank() || email.isNullOrBlank() || !email.contains('@') || exp <= nowSeconds()) {
            return 401 to """{"error":"bad id token"}"""
        }
        tokensIssued++
        return 200 to JsonObject().apply { addProperty("token", jwt(sub)) }.toString()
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
        val expected = sign("${parts[0]}.${parts[1]}").toByteArray()
        if (!MessageDigest.isEqual(expected, parts[2].toByteArray())) return null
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

    private fun handle(exchange: HttpExchange, route: (HttpExchange) -> Pair<Int, String>) {
        val (code, body) = runCatching { route(exchange) }.getOrElse { 500 to (it.message ?: "error") }
        val bytes = body.toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) exchange.responseBody.use { it.write(bytes) }
        exchange.close()
    }

    companion object {
        const val AUTH_URL_PROPERTY = "pelvivio.auth.url"
        private val PROPERTIES = listOf(AUTH_URL_PROPERTY)

        /** Starts on a free localhost port and points the app's settings at it. */
        fun start(): ReplacementServer {
            val server = ReplacementServer(HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0))
            server.http.start()
            System.setProperty(AUTH_URL_PROPERTY, "${server.baseUrl}/auth")
            return server
        }
    }
}
