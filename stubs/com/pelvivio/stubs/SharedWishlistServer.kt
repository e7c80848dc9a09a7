package com.pelvivio.stubs

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.pelvivio.stubs.ReplacementServer.Reply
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
 * client's base URL is the server's own, so it reaches that route. While [ReplacementServer.wishlistAvailable] is
 * false, /shared-groups answers 503, as a server that is down.
 */
internal fun ReplacementServer.installSharedWishlistServer() {
    val groups = ConcurrentHashMap<String, JsonObject>()
    setting("pelvivio.wishlist.url", baseUrl)

    route("/shared-groups") { exchange ->
        if (!wishlistAvailable) return@route Reply(503, "unavailable")
        val sub = subjectOf(exchange) ?: return@route Reply.error(401, "unauthorized")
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
                Reply.json(JsonObject().apply { add("groups", visible) })
            }
            id == null -> Reply(405)
            parts.size == 1 && exchange.requestMethod == "PUT" -> {
                val doc = exchange.json() ?: return@route Reply.error(400, "bad doc")
                if (doc.text("groupId") != id) return@route Reply.error(400, "groupId")
                if (doc.text("ownerFamilyCode") !in mine || (group != null && !owner)) {
                    return@route Reply.error(403, "not your family")
                }
                groups[id] = doc
                Reply(200, "{}")
            }
            parts.size == 1 && exchange.requestMethod == "DELETE" -> {
                if (group != null && !owner) return@route Reply.error(403, "not your family")
                groups.remove(id)
                Reply(200, "{}")
            }
            parts.size == 2 && parts[1] == "reserve" && exchange.requestMethod == "POST" -> {
                if (group == null) return@route Reply.error(404, "no group")
                if (!owner && !guest) return@route Reply.error(403, "not shared with you")
                val body = exchange.json() ?: return@route Reply(400)
                val reserved = body.get("reserved")?.takeIf { it.isJsonPrimitive }?.asBoolean ?: return@route Reply(400)
                val by = body.text("reservedBy")
                val wish = group.getAsJsonArray("wishes")?.map { it.asJsonObject }?.find { it.text("wishId") == body.text("wishId") }
                    ?: return@route Reply.error(404, "no wish")
                val holder = wish.text("reservedBy").takeIf { wish.get("isReserved")?.asBoolean == true }
                if (holder != null && holder != by) return@route Reply.error(409, "reserved by another")
                val now = System.currentTimeMillis()
                wish.addProperty("isReserved", reserved)
                wish.addProperty("reservedBy", if (reserved) by else null)
                wish.addProperty("reservedAt", if (reserved) now else null)
                wish.addProperty("updatedAt", now)
                Reply(200, "{}")
            }
            else -> Reply(405)
        }
    }
}

/**
 * Records that the JWT subject [sub] belongs to the family with short [code]. The invite registry
 * (SnapshotServer) calls it for PUT /invites/{CODE} and POST /invites/{CODE}/members.
 */
internal fun ReplacementServer.recordFamilyMember(code: String, sub: String) {
    families.getOrPut(sub) { ConcurrentHashMap.newKeySet() }.add(code)
}

private fun ReplacementServer.familyCodesOf(sub: String): Set<String> = families[sub].orEmpty()

private fun JsonObject.guestCodes(): List<String> =
    getAsJsonArray("guestCodes")?.filter { it.isJsonPrimitive }?.map { it.asString }.orEmpty()
