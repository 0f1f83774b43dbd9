/*
 * Fetches an ASN route description over the direct client, turns its possibly encrypted asn_url
 * into an origin plus one resolved address, and pushes both into ProxyConfig and XrayTunnelSwitch.
 * A "v1:" value is Base64-decoded, checked against a SHA-256 tag keyed from
 * XrayTunnelSwitch.asnRouteUrlSecret, and only then XORed with a SHA-256 counter keystream.
 * fetchAndApply runs these steps in order and returns the parsed fields and raw body as
 * AsnRouteResult.
 */
package com.example.MkcpPlayer.network

import android.util.Base64
import com.example.MkcpPlayer.xray.XrayTunnelSwitch
import java.security.MessageDigest
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Request
import org.json.JSONObject

object DecryptUrl {

	/**
	 * Values without this prefix are returned unchanged as plain URLs.
	 */
	private const val PREFIX = "v1:"
	private const val NONCE_LEN = 12
	/**
	 * Equals the SHA-256 digest size, so a tag is one whole digest.
	 */
	private const val TAG_LEN = 32
	private val AAD = "asn-route-url-v1".toByteArray(Charsets.UTF_8)

	// Payload layout after the prefix: nonce | ciphertext | tag (SHA-256 over AAD, key, nonce, ciphertext).
	private fun decryptIfNeeded(encoded: String): String {
		if (!encoded.startsWith(PREFIX)) return encoded
		val secret = XrayTunnelSwitch.asnRouteUrlSecret
		require(secret.isNotBlank()) { "asn_url is encrypted but ASN_ROUTE_URL_SECRET is blank" }

		val data = Base64.decode(encoded.removePrefix(PREFIX), Base64.URL_SAFE or Base64.NO_WRAP)
		// The minimum is 44 bytes; exactly 44 means an empty ciphertext, which decrypts to an
		// empty string that fetchAndApply then rejects as missing.
		require(data.size >= NONCE_LEN + TAG_LEN) { "encrypted payload is too short" }

		val nonce = data.copyOfRange(0, NONCE_LEN)
		val cipher = data.copyOfRange(NONCE_LEN, data.size - TAG_LEN)
		val tag = data.copyOfRange(data.size - TAG_LEN, data.size)
		// Hashing the secret gives a 32-byte key whatever the secret's length.
		val key = sha256(secret.toByteArray(Charsets.UTF_8))
		val expectedTag = sha256(AAD, key, nonce, cipher)
		// The tag is compared in constant time, before any decryption, so a changed byte anywhere
		// in nonce or ciphertext fails here.
		require(MessageDigest.isEqual(tag, expectedTag)) { "authentication tag mismatch" }

		// XOR with the same keystream is its own inverse, so this one step recovers the plaintext.
		return xorWithKeystream(cipher, key, nonce).toString(Charsets.UTF_8)
	}

	private fun toOrigin(url: String): String {
		val parsed = url.toHttpUrl()
		val isDefaultPort = parsed.port == HttpUrl.defaultPort(parsed.scheme)
		return "${parsed.scheme}://${parsed.host}${if (isDefaultPort) "" else ":${parsed.port}"}"
	}

	private fun resolveFirstIp(endpoint: String): String {
		val url = endpoint.toHttpUrl()
		// Only the first address from the shared DNS is kept.
		return NetworkModule.resolveHost(url.host).first().hostAddress!!
	}

	fun fetchAndApply(routeType: String = ProxyConfig.currentAsnRouteType): AsnRouteResult {
		val url = XrayTunnelSwitch.asnRouteEndpoint.toHttpUrl().newBuilder()
			.addQueryParameter("type", routeType)
			.addQueryParameter("v", "2")
			.addQueryParameter("hy", "true")
			.addQueryParameter("port", "true")
			.build()

		NetworkModule.directClient.newCall(
			Request.Builder()
				.url(url)
				.header("Accept", "application/json")
				.get()
				.build(),
		).execute().use { response ->
			val raw = response.body?.string().orEmpty()
			require(response.isSuccessful) { "HTTP ${response.code}: $raw" }

			val json = JSONObject(raw)
			val asnUrl = json.optStringOrNull("asn_url")?.let(::decryptIfNeeded)
			// Both an absent field and a blank decrypted value end here.
			if (asnUrl.isNullOrBlank()) throw IllegalArgumentException("asn_url is missing")

			val endpoint = toOrigin(asnUrl)
			val ip = resolveFirstIp(endpoint)

			val hy = json.optStringOrNull("hy")
			val hyPort = json.optPositiveIntOrNull("port")

			// Both routes are applied only after decryption and DNS resolution succeed, so an
			// earlier exception leaves the existing configuration as it was.
			ProxyConfig.applyAsnRoute(routeType, endpoint, ip)
			XrayTunnelSwitch.applyHysteria2Route(ip, hy, hyPort)

			return AsnRouteResult(
				routeType,
				asnUrl,
				endpoint,
				ip,
				hy,
				hyPort,
				json.optStringOrNull("level"),
				json.optStringOrNull("country"),
				if (json.has("asn") && !json.isNull("asn")) json.optInt("asn") else null,
				raw,
			)
		}
	}

	private fun sha256(vararg parts: ByteArray): ByteArray {
		val digest = MessageDigest.getInstance("SHA-256")
		// Parts are hashed back to back with no separators or lengths.
		parts.forEach(digest::update)
		return digest.digest()
	}

	// Keystream blocks are SHA-256(key, nonce, big-endian counter).
	private fun xorWithKeystream(payload: ByteArray, key: ByteArray, nonce: ByteArray): ByteArray {
		val output = ByteArray(payload.size)
		var offset = 0
		var counter = 0L
		while (offset < payload.size) {
			val block = sha256(key, nonce, counterBytes(counter))
			for (i in block.indices) {
				// The last block may be cut short: a 40-byte payload uses all 32 bytes of block 0
				// and 8 of block 1.
				if (offset == payload.size) break
				output[offset] = (block[i].toInt() xor payload[offset].toInt()).toByte()
				offset++
			}
			counter++
		}
		return output
	}

	private fun counterBytes(counter: Long): ByteArray =
		ByteArray(8) { index -> ((counter ushr ((7 - index) * 8)) and 0xffL).toByte() }
}
