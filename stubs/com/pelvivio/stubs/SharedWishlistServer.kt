package com.pelvivio.stubs

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import java.util.Collections
import java.util.WeakHashMap
import java.util.concurrent.ConcurrentHashMap

/**
 * Replacement of the shared-wishlist server (SharedWishlistClient), on [ReplacementServer]. Every
 * call needs the Bearer JWT of the auth gateway (401 otherwise). A JWT subject belongs to the
 * families whose short codes the invite registry recorded for it ([recordFamilyMember]). In memory:
 *  - GET /shared-groups: {"groups":[doc...]}, the groups one of the caller's families owns or is a
 *    guest of (its code among the doc's guestCodes);
 *  - PUT /shared-groups/{id} (a SharedGroupDoc): publishes or replaces the group; the caller must
 *    belong to its ownerFamilyCode, and to the family that published it before (403 otherwise);
 *  - DELETE /shared-groups/{id}: the owner withdraws the group (200 also when none is published);
 *  - POST /shared-groups/{id}/reserve {"wishId","reserved","reservedBy"}: an owner or guest reserves
 *    a free wish or releases their own reservation (409 when another holds it, 404 for no such
 *    group or wish).
 * GET /invites/{CODE}, the family-name lookup, is the invite registry's (SnapshotServer): the
 * client's base URL is the server's own, so it reaches that route. While [wishlistAvailable] is
 * false, /shared-groups answers 503, as a server that is down.
 */
internal fun ReplacementServer.installSharedWishlistServer() {
    val groups = ConcurrentHashMap<String, JsonObject>()
    setting("pelvivio.wishlist.url", baseUrl)

    route("/shared-groups") { exchange ->
        if (!wishlistAvailable) return@route ReplacementServer.Reply(503, "unavailable")
        val sub = subjectOf(exchange) ?: return@route ReplacementServer.Reply(401, """{"error":"unauthorized"}""")
        val mine = familyCodesOf(sub)
        val parts = exchange.requestURI.path.removePrefix("/shared-groups").trim('/').split('/').filter { it.isNotEmpty() }
        val id = parts.firstOrNull()
        val group = id?.let { groups[it] }
        val owner = group != null && group.text("ownerFamilyCode") in mine
        val guest = group != null && group.guestCodes().any { it in mine }
        when {
            id == null && exchange.requestMethod == "GET" -> {
                val visible = JsonArray()
                groups.values.filter { it.text("ownerFamilyCode") in mine || it.guestCodes().any { c -> c in mine } }
                    .forEach { visible.add(it) }
                ReplacementServer.Reply(200, JsonObject().apply { add("groups", visible) }.toString())
            }
            id == null -> ReplacementServer.Reply(405)
            parts.size == 1 && exchange.requestMethod == "PUT" -> {
                val doc = exchange.json() ?: return@route ReplacementServer.Reply(400, """{"error":"bad doc"}""")
                if (doc.text("groupId") != id) return@route ReplacementServer.Reply(400, """{"error":"groupId"}""")
                if (doc.text("ownerFamilyCode") !in mine || (group != null && !owner)) {
                    return@route ReplacementServer.Reply(403, """{"error":"not your family"}""")
                }
                groups[id] = doc
                ReplacementServer.Reply(200, "{}")
            }
            parts.size == 1 && exchange.requestMethod == "DELETE" -> {
                if (group != null && !owner) return@route ReplacementServer.Reply(403, """{"error":"not your family"}""")
                groups.remove(id)
                ReplacementServer.Reply(200, "{}")
            }
            parts.size == 2 && parts[1] == "reserve" && exchange.requestMethod == "POST" -> {
                if (group == null) return@route ReplacementServer.Reply(404, """{"error":"no group"}""")
                if (!owner && !guest) return@route ReplacementServer.Reply(403, """{"error":"not shared with you"}""")
                val body = exchange.json() ?: return@route ReplacementServer.Reply(400)
                val reserved = body.get("reserved")?.takeIf { it.isJsonPrimitive }?.asBoolean ?: return@route ReplacementServer.Reply(400)
                val by = body.text("reservedBy")
                val wish = group.getAsJsonArray("wishes")?.map { it.asJsonObject }?.find { it.text("wishId") == body.text("wishId") }
                    ?: return@route ReplacementServer.Reply(404, """{"error":"no wish"}""")
                val holder = wish.text("reservedBy").takeIf { wish.get("isReserved")?.asBoolean == true }
                if (holder != null && holder != by) return@route ReplacementServer.Reply(409, """{"error":"reserved by another"}""")
                val now = System.currentTimeMillis()
                wish.addProperty("isReserved", reserved)
                wish.addProperty("reservedBy", if (reserved) by else null)
                wish.addProperty("reservedAt", if (reserved) now else null)
                wish.addProperty("updatedAt", now)
                ReplacementServer.Reply(200, "{}")
            }
            else -> ReplacementServer.Reply(405)
        }
    }
}

/** Families (short codes) per JWT subject, for each running server. */
private val families = Collections.synchronizedMap(WeakHashMap<ReplacementServer, ConcurrentHashMap<String, MutableSet<String>>>())

private val unavailable = Collections.synchronizedSet(Collections.newSetFromMap(WeakHashMap<ReplacementServer, Boolean>()))

/** While false, /shared-groups answers 503. */
internal var ReplacementServer.wishlistAvailable: Boolean
    get() = this !in unavailable
    set(value) { if (value) unavailable -= this else unavailable += this }

/**
 * Records that the JWT subject [sub] belongs to the family with short [code]. The invite registry
 * (SnapshotServer) calls it for PUT /invites/{CODE} and POST /invites/{CODE}/members.
 */
internal fun ReplacementServer.recordFamilyMember(code: String, sub: String) {
    families.getOrPut(this) { ConcurrentHashMap() }.getOrPut(sub) { ConcurrentHashMap.newKeySet() }.add(code)
}

private fun ReplacementServer.familyCodesOf(sub: String): Set<String> = families[this]?.get(sub).orEmpty()

private fun JsonObject.text(name: String): String = get(name)?.takeIf { it.isJsonPrimitive }?.asString.orEmpty()

private fun JsonObject.guestCodes(): List<String> =
    getAsJsonArray("guestCodes")?.filter { it.isJsonPrimitive }?.map { it.asString }.orEmpty()

private fun HttpExchange.json(): JsonObject? = runCatching {
    JsonParser.parseString(requestBody.readBytes().toString(Charsets.UTF_8)).asJsonObject
}.getOrNull()
