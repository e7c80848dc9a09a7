package com.pelvivio.stubs

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.pelvivio.stubs.ReplacementServer.Reply
import java.util.concurrent.ConcurrentHashMap

/**
 * Replacement of the family snapshot server (ServerSnapshotTransport), on [ReplacementServer].
 * Every call needs the Bearer JWT of the auth gateway (401 otherwise). In memory:
 *  - PUT /snapshots/{userId}: stores the body (ciphertext it cannot read) and answers {"url"};
 *    the path belongs to the JWT subject that first wrote it (403 for another);
 *  - GET /snapshots/{userId}: the stored body, 404 when none;
 *  - PUT /invites/{CODE} {"url","key"}: registers the family's short code;
 *  - GET /invites/{CODE}: {"url","key","members":[{"ownerId","name","url"}]} (also read by the
 *    shared-wishlist client for a family's name);
 *  - POST /invites/{CODE}/members {"url","name","key"}: adds or updates the caller's entry, its
 *    ownerId the user id of the caller's snapshot at that url (the JWT subject when the url is no
 *    snapshot the caller wrote); the key must be the invite's (403 otherwise).
 * CODE: 3 letters + 3 digits, upper case (400 otherwise). Both writes record the caller as one of
 * the family's ([recordFamilyMember], for the shared-wishlist server).
 */
internal fun ReplacementServer.installSnapshotServer() {
    val snapshots = ConcurrentHashMap<String, String>()
    val snapshotOwners = ConcurrentHashMap<String, String>()
    val invites = ConcurrentHashMap<String, Invite>()
    setting("pelvivio.snapshot.url", baseUrl)

    route("/snapshots/") { exchange ->
        val sub = subjectOf(exchange) ?: return@route Reply.error(401, "unauthorized")
        val userId = exchange.requestURI.path.removePrefix("/snapshots/")
        if (userId.isBlank() || userId.contains('/')) return@route Reply(404)
        when (exchange.requestMethod) {
            "PUT" -> {
                if (snapshotOwners.putIfAbsent(userId, sub).let { it != null && it != sub }) {
                    return@route Reply.error(403, "not yours")
                }
                snapshots[userId] = exchange.text()
                Reply.json(JsonObject().apply { addProperty("url", "$baseUrl/snapshots/$userId") })
            }
            "GET" -> snapshots[userId]?.let { Reply(200, it.toByteArray(), "text/plain; charset=utf-8") }
                ?: Reply(404)
            else -> Reply(405)
        }
    }

    route("/invites/") { exchange ->
        val sub = subjectOf(exchange) ?: return@route Reply.error(401, "unauthorized")
        val parts = exchange.requestURI.path.removePrefix("/invites/").split("/")
        val code = parts[0]
        if (!code.matches(Regex("[A-Z]{3}[0-9]{3}"))) return@route Reply.error(400, "bad code")
        val body = if (exchange.requestMethod == "GET") null else exchange.json()
        fun field(name: String) = body?.text(name).orEmpty()
        when {
            parts.size == 1 && exchange.requestMethod == "PUT" -> {
                if (field("url").isBlank() || field("key").isBlank()) return@route Reply(400)
                invites.compute(code) { _, old -> Invite(field("url"), field("key"), old?.members ?: ConcurrentHashMap()) }
                recordFamilyMember(code, sub)
                Reply(200, "{}")
            }
            parts.size == 1 && exchange.requestMethod == "GET" -> {
                val invite = invites[code] ?: return@route Reply.error(404, "not found")
                val members = JsonArray().apply {
                    invite.members.forEach { (ownerId, m) ->
                        add(JsonObject().apply {
                            addProperty("ownerId", ownerId)
                            addProperty("name", m.name)
                            addProperty("url", m.url)
                        })
                    }
                }
                Reply.json(JsonObject().apply {
                    addProperty("url", invite.url)
                    addProperty("key", invite.key)
                    add("members", members)
                })
            }
            parts.size == 2 && parts[1] == "members" && exchange.requestMethod == "POST" -> {
                val invite = invites[code] ?: return@route Reply.error(404, "not found")
                if (field("url").isBlank()) return@route Reply(400)
                if (field("key") != invite.key) return@route Reply.error(403, "wrong key")
                val snapshotOf = field("url").substringAfter("$baseUrl/snapshots/", "")
                invite.members[snapshotOwners[snapshotOf]?.takeIf { it == sub }?.let { snapshotOf } ?: sub] = Member(field("name"), field("url"))
                recordFamilyMember(code, sub)
                Reply(200, "{}")
            }
            else -> Reply(405)
        }
    }
}

private class Invite(val url: String, val key: String, val members: ConcurrentHashMap<String, Member>)

private class Member(val name: String, val url: String)
