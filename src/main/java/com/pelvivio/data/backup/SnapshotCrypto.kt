package com.pelvivio.data.backup

import java.security.SecureRandom
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Шифрование снимка AES-256-GCM.
 *
 * Ключ — AES-256 ключ в Base64. Формат: `base64(iv[12] + ciphertext + tag[16])` —
 * [Cipher] «AES/GCM/NoPadding» отдаёт ciphertext и GCM-тег вместе (тег 128 бит, без AAD).
 */
object SnapshotCrypto {

    private const val TRANSFORMATION = "AES/GCM/NoPadding"

    /** Длина случайного IV GCM в байтах. */
    private const val IV_SIZE_BYTES = 12

    /** Длина GCM-тега аутентификации в битах. */
    private const val TAG_SIZE_BITS = 128

    /** Размер ключа AES-256 в битах. */
    private const val KEY_SIZE_BITS = 256

    /** Генерирует новый случайный ключ AES-256, закодированный в Base64. */
    fun generateKeyBase64(): String {
        val keyGen = KeyGenerator.getInstance("AES").apply { init(KEY_SIZE_BITS, SecureRandom()) }
        return Base64.getEncoder().encodeToString(keyGen.generateKey().encoded)
    }

    /** Шифрует [json] ключом AES-256 в Base64. Возвращает `base64(iv + ciphertext + tag)`. */
    fun encrypt(json: String, keyBase64: String): String {
        val cipher = Cipher.getInstance(TRANSFORMATION)
        // Each call gets a new random IV. Reusing an IV with the same key breaks GCM secrecy and
        // authentication.
        val iv = ByteArray(IV_SIZE_BYTES).also { SecureRandom().nextBytes(it) }
        val secretKey = SecretKeySpec(keyFromBase64(keyBase64), "AES")
        cipher.init(Cipher.ENCRYPT_MODE, secretKey, GCMParameterSpec(TAG_SIZE_BITS, iv))
        val sealed = cipher.doFinal(json.toByteArray(Charsets.UTF_8))
        // For example, 10 bytes of JSON give 12 + 10 + 16 = 38 bytes, which is 52 Base64
        // characters.
        return Base64.getEncoder().encodeToString(iv + sealed)
    }

    /**
     * Расшифровывает Base64-пейлоад, созданный [encrypt], обратно в JSON.
     * Бросает [IllegalStateException], если расшифровать не удалось (например, другой ключ).
     */
    fun decrypt(payload: String, keyBase64: String): String {
        return try {
            val data = Base64.getDecoder().decode(payload.trim())
            val iv = data.copyOfRange(0, IV_SIZE_BYTES)
            // Data under 12 bytes makes copyOfRange throw, and under 28 bytes the tag check fails.
            // Both end in the catch below.
            val sealed = data.copyOfRange(IV_SIZE_BYTES, data.size)
            val cipher = Cipher.getInstance(TRANSFORMATION)
            val secretKey = SecretKeySpec(keyFromBase64(keyBase64), "AES")
            cipher.init(Cipher.DECRYPT_MODE, secretKey, GCMParameterSpec(TAG_SIZE_BITS, iv))
            String(cipher.doFinal(sealed), Charsets.UTF_8)
        } catch (e: Exception) {
            // Bad Base64, short data, a wrong key and altered data all surface as this one
            // exception, with the cause kept.
            throw IllegalStateException(
                "Не удалось расшифровать снимок: семейный ключ не совпадает?",
                e,
            )
        }
    }

    /**
     * Trimming allows pasted whitespace. The decoded key must be 16, 24 or 32 bytes, or init
     * throws.
     */
    private fun keyFromBase64(keyBase64: String): ByteArray =
        Base64.getDecoder().decode(keyBase64.trim())
}
