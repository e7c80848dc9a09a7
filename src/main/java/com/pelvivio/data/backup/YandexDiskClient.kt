package com.pelvivio.data.backup

import com.pelvivio.data.prefs.UserPreferencesRepository
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.text.Charsets
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.first

/**
 * Тонкий клиент REST API Яндекс.Диска (`cloud-api.yandex.net/v1/disk`).
 *
 * Авторизация — OAuth-токен из [UserPreferencesRepository.yandexToken]
 * (заголовок `Authorization: OAuth <token>`).
 */
@Singleton
class YandexDiskClient @Inject constructor(
    private val prefs: UserPreferencesRepository,
) {
    /**
     * A missing or blank token throws before any network call. It is read anew for each request,
     * so publish reads it twice.
     */
    private suspend fun token(): String =
        prefs.yandexToken.first()?.takeIf { it.isNotBlank() } ?: throw YandexAuthRequired()

    /** Создаёт папку (если её ещё нет). 409 «уже существует» считаем успехом. */
    suspend fun ensureFolder(path: String) = withContext(Dispatchers.IO) {
        val encoded = enc(path)
        val (code, body) = request("PUT", "$API/resources?path=$encoded", token())
        // 409 counts as success, so repeated calls for the same folder do not fail.
        if (code != 201 && code != 409) throw IOException("Яндекс.Диск вернул ошибку $code: ${body?.take(200)}")
    }

    /** Загружает [bytes] по [path] в Яндекс.Диск (перезаписывает существующий). */
    suspend fun upload(path: String, bytes: ByteArray) = withContext(Dispatchers.IO) {
        val encoded = enc(path)
        val (code, body) = request("GET", "$API/resources/upload?path=$encoded&overwrite=true", token())
        if (code != 200) throw IOException("Яндекс.Диск вернул ошибку $code: ${body?.take(200)}")
        // Upload has two steps. First it gets a one-time href, then it PUTs the bytes there
        // without the OAuth header.
        val href = parse(body).str("href").ifBlank { throw IOException("Яндекс.Диск не вернул ссылку загрузки") }
        putBytes(href, bytes)
    }

    /** Возвращает содержимое файла по [path] с Яндекс.Диска или null, если его нет. */
    suspend fun download(path: String): String? = withContext(Dispatchers.IO) {
        val encoded = enc(path)
        val (code, body) = request("GET", "$API/resources/download?path=$encoded", token())
        if (code == 404) return@withContext null
        if (code != 200) throw IOException("Яндекс.Диск вернул ошибку $code: ${body?.take(200)}")
        // A blank href is treated like 404, so the caller gets null.
        val href = parse(body).str("href").ifBlank { return@withContext null }
        getBytes(href)?.toString(Charsets.UTF_8)
    }

    /**
     * Публикует уже загруженный ресурс по [path] и возвращает его публичную ссылку
     * (public_url). По ней файл можно скачать без OAuth через [downloadPublic].
     */
    suspend fun publish(path: String): String = withContext(Dispatchers.IO) {
        val encoded = enc(path)
        val (pubCode, pubBody) = request("PUT", "$API/resources/publish?path=$encoded", token())
        if (pubCode != 200) {
            throw IOException("Не удалось опубликовать файл: $pubCode ${pubBody?.take(200)}")
        }
        // Получаем public_url через метаданные ресурса (только нужное поле).
        val (metaCode, metaBody) = request(
            "GET", "$API/resources?path=$encoded&fields=public_url", token(),
        )
        if (metaCode != 200) throw IOException("Не удалось получить публичную ссылку: $metaCode")
        // The non-blank public_url is the value returned from publish.
        parse(metaBody).str("public_url").ifBlank {
            throw IOException("Яндекс.Диск не вернул публичную ссылку")
        }
    }

    /**
     * Скачивает содержимое по ПУБЛИЧНОЙ ссылке снимка (без токена). Возвращает текст
     * снимка или null, если файла по ссылке нет/он недоступен.
     */
    suspend fun downloadPublic(publicUrl: String): String? = withContext(Dispatchers.IO) {
        val (code, body) = request(
            "GET",
            "$API/public/resources?public_key=${enc(publicUrl)}&fields=file",
            null,
        )
        if (code == 404) return@withContext null
        if (code != 200) throw IOException("Не удалось скачать снимок: $code ${body?.take(200)}")
        val fileUrl = parse(body).str("file").ifBlank { return@withContext null }
        getBytes(fileUrl)?.toString(Charsets.UTF_8)
    }

    /**
     * Один HTTP-запрос на JSON-API. Возвращает (код, тело строкой). Читает тело
     * и на неуспешных кодах (нужно для понятной ошибки).
     */
    private suspend fun request(method: String, url: String, token: String?, body: ByteArray? = null): Pair<Int, String?> =
        withContext(Dispatchers.IO) {
            val conn = (URL(url).openConnection() as HttpURLConnection).apply {
                requestMethod = method
                connectTimeout = TIMEOUT_MS
                readTimeout = TIMEOUT_MS
                if (token != null) setRequestProperty("Authorization", "OAuth $token")
                if (body != null) {
                    doOutput = true
                    // The exact Content-Length is declared, so the write must supply exactly
                    // body.size bytes.
                    setFixedLengthStreamingMode(body.size)
                }
            }
            try {
                if (body != null) {
                    conn.outputStream.use { it.write(body) }
                }
                val code = conn.responseCode
                // For non-2xx codes the error stream can be null, so the text may be null. Callers
                // then show "null" in their messages.
                val stream = if (code in 200..299) conn.inputStream else conn.errorStream
                val text = stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }
                // 401 — токен отозван/истёк: сбрасываем его и требуем повторный вход.
                if (code == 401 && token != null) {
                    prefs.saveYandexToken(null)
                    throw YandexAuthRequired()
                }
                code to text
            } finally {
                conn.disconnect()
            }
        }

    /** PUT сырых байтов по ссылке загрузки (без OAuth-заголовка). */
    @Throws(IOException::class)
    private fun putBytes(href: String, bytes: ByteArray) {
        val conn = (URL(href).openConnection() as HttpURLConnection).apply {
            requestMethod = "PUT"
            connectTimeout = TIMEOUT_MS
            readTimeout = TIMEOUT_MS
            doOutput = true
            setFixedLengthStreamingMode(bytes.size)
        }
        try {
            conn.outputStream.use { it.write(bytes) }
            val code = conn.responseCode
            if (code !in 200..299) {
                // Тело ошибки обрезаем для сообщения.
                val err = conn.errorStream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }
                throw IOException("Ошибка загрузки на Яндекс.Диск: $code ${err?.take(200)}")
            }
        } finally {
            conn.disconnect()
        }
    }

    /** GET сырых байтов по ссылке скачивания (без OAuth-заголовка). */
    private fun getBytes(href: String): ByteArray? {
        val conn = (URL(href).openConnection() as HttpURLConnection).apply {
            requestMethod = "GET"
            connectTimeout = TIMEOUT_MS
            readTimeout = TIMEOUT_MS
        }
        return try {
            val code = conn.responseCode
            // A non-2xx code gives null, not an exception. Connection and timeout failures still
            // throw IOException.
            if (code !in 200..299) null else conn.inputStream.use { it.readBytes() }
        } finally {
            conn.disconnect()
        }
    }

    /**
     * This is form encoding: "app/backup 1.json" becomes "app%2Fbackup+1.json", with the slash
     * escaped and the space turned into "+".
     */
    private fun enc(value: String): String = URLEncoder.encode(value, "UTF-8")

    /**
     * A null or blank body gives an empty object, so str() returns "" and each caller's ifBlank
     * branch handles it. JSON that is not an object throws here.
     */
    private fun parse(body: String?): JsonObject =
        if (body.isNullOrBlank()) JsonObject() else JsonParser.parseString(body).asJsonObject

    /**
     * A field that is missing, JSON null, an object or an array becomes "".
     */
    private fun JsonObject.str(name: String): String =
        get(name)?.takeIf { it.isJsonPrimitive && !it.isJsonNull }?.asString.orEmpty()

    private companion object {
        val API: String get() = System.getProperty("pelvivio.yandex.disk.url", "https://cloud-api.yandex.net/v1/disk")
        // The limit applies to the connect and to each read separately, not to the whole request.
        const val TIMEOUT_MS = 20_000
    }
}
