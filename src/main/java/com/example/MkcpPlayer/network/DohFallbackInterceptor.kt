/*
 * Retries a request once when it times out at the socket level, first reporting the request's host
 * to the shared AdaptiveDns.
 */
package com.example.MkcpPlayer.network

import java.net.SocketTimeoutException
import okhttp3.Interceptor
import okhttp3.Response

class DohFallbackInterceptor(private val adaptiveDns: AdaptiveDns) : Interceptor {

	override fun intercept(chain: Interceptor.Chain): Response {
		val request = chain.request()

		return try {
			chain.proceed(request)
		} catch (e: SocketTimeoutException) {
			val host = request.url.host
			// Recorded before the tag check, so an already tagged request is recorded too.
			adaptiveDns.recordTimeout(host)

			// Retry only once; the tag marks the retried request.
			if (request.tag(DohRetryTag::class.java) != null) {
				throw e
			}

			val retryRequest = request.newBuilder()
				.tag(DohRetryTag::class.java, DohRetryTag())
				.build()

			// A timeout from this second attempt is not caught here and reaches the caller.
			chain.proceed(retryRequest)
		}
	}
}
