/*
 * Checks for and installs app updates. checkLatest reads the feed JSON and stores the version and
 * the resolved APK address. downloadApk needs that stored state and streams the APK into
 * cacheDir/updates, reporting percent progress. install hands the file to the system installer
 * through a FileProvider URI. Apart from cleanupDownloads, each method catches exceptions, writes
 * the message to lastError and returns null or false instead of throwing.
 */
package com.pelvivio.data.update

import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import androidx.core.content.pm.PackageInfoCompat
import com.google.gson.JsonParser
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Клиент ленты обновлений: `GET <base>/latest.json` →
 * `{"versionName", "versionCode", "notes", "apkUrl"}` (apkUrl может быть относительным).
 * APK скачивается в кэш приложения и отдаётся системному установщику через FileProvider.
 */
@Singleton
class AppUpdateClient @Inject constructor(
    @ApplicationContext private val context: Context,
) : AppUpdateApi {

    /**
     * Holds the latest failure text: the exception message, or the class name when there is none.
     * A successful check or download resets it to null.
     */
    override var lastError: String? = null
        private set

    /** Адрес APK из последней успешной проверки. */
    @Volatile private var latestApkUrl: String? = null
    @Volatile private var latestInfo: AppUpdateInfo? = null

    /**
     * A getter, so the path is rebuilt on each access. Only downloadApk creates the directory.
     */
    private val downloadsDir: File get() = File(context.cacheDir, "updates")

    /**
     * A non-200 reply gives null, with lastError set by get. A parse or network failure also gives
     * null, with lastError set below.
     */
    override suspend fun checkLatest(): AppUpdateInfo? = withContext(Dispatchers.IO) {
        try {
            // trimEnd stops a doubled slash: a base ending in "update/" yields
            // "update/latest.json", not "update//latest.json".
            val feedUrl = "${baseUrl().trimEnd('/')}/latest.json"
            get(feedUrl, readTimeoutMs = 30_000) { conn ->
                val obj = JsonParser.parseString(conn.inputStream.bufferedReader(Charsets.UTF_8).readText())
                    .asJsonObject
                // versionName and versionCode are required, so a missing one throws and is caught
                // below. A missing or JSON-null notes field becomes "".
                val info = AppUpdateInfo(
                    versionName = obj.get("versionName").asString,
                    versionCode = obj.get("versionCode").asInt,
                    notes = obj.get("notes")?.takeIf { !it.isJsonNull }?.asString.orEmpty(),
                )
                // Resolves apkUrl against the feed address. A relative "app.apk" becomes a sibling
                // of latest.json, while an absolute address is kept as is.
                latestApkUrl = URL(URL(feedUrl), obj.get("apkUrl").asString).toString()
                latestInfo = info
                lastError = null
                info
            }
        } catch (e: Exception) {
            // Any failure inside the block, including a missing field, lands here and turns into
            // null.
            lastError = e.message ?: e.javaClass.simpleName
            null
        }
    }

    override suspend fun downloadApk(onProgress: (Int) -> Unit): File? = withContext(Dispatchers.IO) {
        // Reads both volatile fields once, so the check and the download below use one consistent
        // pair.
        val url = latestApkUrl
        val info = latestInfo
        if (url == null || info == null) {
            lastError = "сначала проверьте обновления"
            return@withContext null
        }
        // Старые APK больше не нужны: в папке остаётся только скачиваемый.
        cleanupDownloads()
        // cleanupDownloads above empties the folder first. The name comes from versionCode, so
        // code 42 gives pelvivio-42.apk.
        val target = File(downloadsDir.apply { mkdirs() }, "pelvivio-${info.versionCode}.apk")
        try {
            get(url, readTimeoutMs = 60_000) { conn ->
                val total = conn.contentLengthLong
                // contentLengthLong is -1 when the server sends no length. In that case only 0 and
                // 100 are reported.
                var done = 0L
                var lastPercent = 0
                onProgress(0)
                conn.inputStream.use { input ->
                    target.outputStream().use { output ->
                        val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                        while (true) {
                            val n = input.read(buffer)
                            if (n < 0) break
                            output.write(buffer, 0, n)
                            done += n
                            if (total > 0) {
                                // Long arithmetic keeps done*100 from overflowing on large files.
                                // For example, 5120 bytes of 10240 gives 50, reported only when
                                // the whole percent changes.
                                val percent = (done * 100 / total).toInt()
                                if (percent != lastPercent) {
                                    lastPercent = percent
                                    onProgress(percent)
                                }
                            }
                        }
                    }
                }
                // Ensures a final 100 even when the length was unknown or the stream ended short
                // of it.
                if (lastPercent != 100) onProgress(100)
                lastError = null
                target
            }
        } catch (e: Exception) {
            // A partly written file is removed so no broken APK stays in the folder.
            target.delete()
            lastError = e.message ?: e.javaClass.simpleName
            null
        }
    }

    /** Opens [url]: on HTTP 200 hands the connection to [read], otherwise notes the status and gives null. */
    private fun <T> get(url: String, readTimeoutMs: Int, read: (HttpURLConnection) -> T): T? {
        val conn = (URL(url).openConnection() as HttpURLConnection).apply {
            connectTimeout = 10_000
            readTimeout = readTimeoutMs
        }
        try {
            // Reading responseCode sends the request. Any status other than 200 gives null, with
            // the status kept in lastError.
            if (conn.responseCode != 200) {
                lastError = "сервер: HTTP ${conn.responseCode}"
                return null
            }
            return read(conn)
        } finally {
            // Runs after read finishes or throws, so the connection is released in both cases.
            conn.disconnect()
        }
    }

    override fun install(apk: File): Boolean {
        return try {
            // The authority must match a FileProvider declared for this package, and the file must
            // lie under its configured paths, or the call throws and false is returned.
            val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", apk)
            val intent = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(uri, APK_MIME)
                // The read grant lets the installer open the content URI. NEW_TASK is needed
                // because the call starts from a non-activity context.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
            true
        } catch (e: Exception) {
            lastError = e.message ?: e.javaClass.simpleName
            false
        }
    }

    override fun currentVersion(): Pair<String, Int>? = try {
        val info = context.packageManager.getPackageInfo(context.packageName, 0)
        // A null versionName becomes "". The long version code is narrowed to Int to compare with
        // AppUpdateInfo.versionCode.
        info.versionName.orEmpty() to PackageInfoCompat.getLongVersionCode(info).toInt()
    } catch (e: Exception) {
        lastError = e.message ?: e.javaClass.simpleName
        null
    }

    /**
     * listFiles gives null when the folder does not exist yet, and then nothing is deleted.
     */
    override fun cleanupDownloads() {
        downloadsDir.listFiles()?.forEach { it.delete() }
    }

    companion object {
        /** Адрес ленты обновлений; системное свойство pelvivio.update.url подменяет его. */
        const val DEFAULT_UPDATE_URL = "https://pelvivio.example/update"
        private const val APK_MIME = "application/vnd.android.package-archive"

        /**
         * Read on every check, so changing the property affects the next checkLatest.
         */
        private fun baseUrl(): String = System.getProperty("pelvivio.update.url", DEFAULT_UPDATE_URL)
    }
}
