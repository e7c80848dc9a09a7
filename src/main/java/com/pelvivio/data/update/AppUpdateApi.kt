package com.pelvivio.data.update

import java.io.File

/**
 * The "is there a newer APK, and can I install it" surface.
 */
interface AppUpdateApi {
    /** The newest available release. */
    suspend fun checkLatest(): AppUpdateInfo?

    /** Download the release's APK, reporting progress. */
    suspend fun downloadApk(onProgress: (Int) -> Unit): File?

    /** Hand the APK to the system installer. Returns false if it couldn't start. */
    fun install(apk: File): Boolean

    /** This build's (versionName, versionCode). */
    fun currentVersion(): Pair<String, Int>?

    /** Removal of downloaded APKs. */
    fun cleanupDownloads()

    /** Reason for the last failed operation. */
    val lastError: String?
}
