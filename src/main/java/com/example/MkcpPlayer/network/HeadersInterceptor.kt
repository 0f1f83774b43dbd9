/*
 * Holds one replaceable set of headers and sets them on every request passing through, overriding
 * same-named headers already on it.
 */
package com.example.MkcpPlayer.network

import okhttp3.Interceptor
import okhttp3.Response

class HeadersInterceptor : Interceptor {
	private val headers = HashMap<String, String>()

	@Synchronized
	fun addHeaders(newHeaders: Map<String, String>) {
		// The new map replaces the whole old set rather than merging with it.
		headers.clear()
		headers.putAll(newHeaders)
	}

	@Synchronized
	fun clearHeaders() = headers.clear()

	override fun intercept(chain: Interceptor.Chain): Response {
		val headersCopy: Map<String, String>
		// Copying under the lock keeps a concurrent addHeaders or clearHeaders from changing the
		// map while this request is built.
		synchronized(this) { headersCopy = HashMap(headers) }

		val request = chain.request()
		if (headersCopy.isEmpty()) return chain.proceed(request)

		val newRequest = request.newBuilder().apply {
			headersCopy.forEach { (k, v) -> header(k, v) }
		}.build()
		return chain.proceed(newRequest)
	}
}
