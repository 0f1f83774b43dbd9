/*
 * JSON lookups that collapse an absent key, JSON null and an unusable value into null, so callers
 * need just one null check.
 */
@file:JvmName("DecryptUrlKt")

package com.example.MkcpPlayer.network

import org.json.JSONObject

internal fun JSONObject.optStringOrNull(key: String): String? {
	if (!has(key) || isNull(key)) return null
	return optString(key).takeIf { it.isNotBlank() }
}

internal fun JSONObject.optPositiveIntOrNull(key: String): Int? {
	if (!has(key) || isNull(key)) return null
	// A number is truncated (8443.9 becomes 8443), a string such as "8443" is parsed, and 0,
	// negatives or text like "abc" give null.
	val value = when (val raw = opt(key)) {
		is Number -> raw.toInt()
		is String -> raw.toIntOrNull()
		else -> null
	}
	return value?.takeIf { it > 0 }
}
