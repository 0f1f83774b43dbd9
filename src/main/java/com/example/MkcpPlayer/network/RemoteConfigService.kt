/*
 * Fetches a JSON envelope over NetworkModule.directClient, decrypts its "data" field with AES-GCM
 * and stores the resulting user id and password in ProxyConfig. A bad HTTP status, missing fields,
 * bad Base64 or a tag mismatch makes fetchAndApply throw before anything is stored, and
 * ProxyRuntime.prepare catches and logs these exceptions.
 */
package com.example.MkcpPlayer.network

import android.util.Base64
import java.nio.charset.StandardCharsets
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec
import okhttp3.Request
import org.json.JSONObject

object RemoteConfigService {
    /**
     * Sizes are in bytes; the tag length is passed to GCMParameterSpec as 128 bits.
     */
    private const val NONCE_SIZE = 16
    private const val TAG_SIZE = 16

    fun fetchAndApply() {
        val request = Request.Builder()
            .url(buildConfigUrl())
            .get()
            .build()

        NetworkModule.directClient.newCall(request).execute().use { response ->
            check(response.isSuccessful) {
                "Unexpected HTTP ${response.code}"
            }

            // A missing body becomes an empty string, which JSONObject rejects with an exception.
            val envelope = JSONObject(response.body?.string().orEmpty())
            val encryptedData = envelope.optString("data")
            require(encryptedData.isNotBlank()) {
                "Remote config is missing data"
            }

            val decrypted = decryptPayload(encryptedData)
            val payload = JSONObject(decrypted)
            // "id" is used first, and "uuid" serves as the fallback when id is absent or blank.
            val uuid = payload.optString("id")
                .ifBlank { payload.optString("uuid") }
            val password = payload.optString("password")
            require(uuid.isNotBlank()) { "Remote config is missing id/uuid" }
            require(password.isNotBlank()) { "Remote config is missing password" }

            // Both values are checked before either is written, so ProxyConfig never gets only one
            // of them.
            ProxyConfig.applyRemoteSecrets(
                userId = uuid,
                password = password
            )
        }
    }

    private fun buildConfigUrl(): String =
        "${ProxyConfig.REMOTE_CONFIG_URL.trimEnd('/')}${ProxyConfig.REMOTE_CONFIG_PATH}"

    private fun decryptPayload(encrypted: String): String {
        val rawPayload = Base64.decode(encrypted.trim(), Base64.DEFAULT)
        // Requires at least one byte of ciphertext after the 32-byte nonce and tag header.
        require(rawPayload.size > NONCE_SIZE + TAG_SIZE) {
            "Encrypted payload is too short"
        }

        // Layout: nonce | tag | ciphertext; the cipher expects ciphertext followed by tag.
        val nonce = rawPayload.copyOfRange(0, NONCE_SIZE)
        val tag = rawPayload.copyOfRange(NONCE_SIZE, NONCE_SIZE + TAG_SIZE)
        val cipherText = rawPayload.copyOfRange(NONCE_SIZE + TAG_SIZE, rawPayload.size)
        val payload = cipherText + tag

        // The key is the UTF-8 bytes of the configured string; AES accepts only 16, 24 or 32
        // bytes, so any other length makes init throw.
        val keyBytes = ProxyConfig.REMOTE_CONFIG_AES_KEY.toByteArray(StandardCharsets.UTF_8)
        val key = SecretKeySpec(keyBytes, "AES")
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(
            Cipher.DECRYPT_MODE,
            key,
            GCMParameterSpec(TAG_SIZE * 8, nonce)
        )
        // doFinal verifies the tag and throws on mismatch, so altered or wrongly keyed data never
        // reaches the JSON parser.
        return String(cipher.doFinal(payload), StandardCharsets.UTF_8)
    }
}
