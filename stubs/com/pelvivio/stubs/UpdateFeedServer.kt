package com.pelvivio.stubs

import com.google.gson.JsonObject
import com.pelvivio.stubs.ReplacementServer.Reply

/**
 * Replacement of the update feed (AppUpdateClient), on [ReplacementServer], under /update:
 * GET /update/latest.json answers the offered release `{"versionName", "versionCode", "notes",
 * "apkUrl"}` (apkUrl relative to the feed), GET /update/pelvivio-<versionCode>.apk its APK bytes.
 * By default it offers the installed build's own version (1.0, code 1): no newer release. A test
 * offers another through [ReplacementServer.updateFeed].
 */
class UpdateFeed {
    @Volatile var versionName = "1.0"
    @Volatile var versionCode = 1
    @Volatile var notes = ""
    @Volatile var apk: ByteArray = ByteArray(200_000) { (it * 31 % 251).toByte() }

    /** While false, the feed answers 503, as a server that is down. */
    @Volatile var feedUp = true

    /** While false, the APK is gone (404) though the feed still names it. */
    @Volatile var apkUp = true

    /** Number of feed requests served. */
    @Volatile var checks = 0
        private set

    /** Offers a release with these name, code and notes and its own APK bytes. */
    fun offer(name: String, code: Int, notes: String = "") {
        versionName = name
        versionCode = code
        this.notes = notes
        apk = ByteArray(200_000) { ((it + code) * 31 % 251).toByte() }
    }

    internal fun serve(path: String): Reply {
        if (path == "/update/latest.json") {
            checks++
            if (!feedUp) return Reply.error(503, "unavailable")
            return Reply.json(JsonObject().apply {
                addProperty("versionName", versionName)
                addProperty("versionCode", versionCode)
                addProperty("notes", notes)
                addProperty("apkUrl", "pelvivio-$versionCode.apk")
            })
        }
        if (apkUp && path == "/update/pelvivio-$versionCode.apk") {
            return Reply(200, apk, "application/vnd.android.package-archive")
        }
        return Reply.error(404, "not found")
    }
}

internal fun ReplacementServer.installUpdateFeed() {
    val feed = updateFeed
    route("/update") { exchange ->
        if (exchange.requestMethod != "GET") Reply(405) else feed.serve(exchange.requestURI.path)
    }
    setting("pelvivio.update.url", "$baseUrl/update")
}
