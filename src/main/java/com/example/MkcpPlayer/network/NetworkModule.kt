/*
 * Builds OkHttp clients that share one AdaptiveDns, one HeadersInterceptor and the DNS timeout
 * retry. The direct client is created once; proxy clients send traffic through a local HTTP proxy
 * on ProxyRuntime's port and are built anew on each get call, reading the port at that moment.
 */
package com.example.MkcpPlayer.network

import android.util.Log
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

object NetworkModule {

	private const val TAG = "NetworkModule"

	/**
	 * One shared instance, so resolveHost and every client use the same resolver.
	 */
	private val adaptiveDns = AdaptiveDns()

	val headersInterceptor = HeadersInterceptor()

	private fun baseBuilder(): OkHttpClient.Builder {
		val b = OkHttpClient.Builder()
			.dns(adaptiveDns)
			.connectTimeout(15, TimeUnit.SECONDS)
			.callTimeout(15, TimeUnit.SECONDS)
			.writeTimeout(15, TimeUnit.SECONDS)
			.readTimeout(15, TimeUnit.SECONDS)
			.addInterceptor(headersInterceptor)
			.addInterceptor(DohFallbackInterceptor(adaptiveDns))

		// Logging is added only when debug logging is enabled for this tag, and HEADERS level
		// leaves bodies out.
		if (Log.isLoggable(TAG, Log.DEBUG)) {
			b.addInterceptor(HttpLoggingInterceptor().apply {
				level = HttpLoggingInterceptor.Level.HEADERS
			})
		}
		return b
	}

	private fun buildProxyClient(readTimeout: Long, callTimeout: Long): OkHttpClient {
		val port = ProxyRuntime.requireProxyPort("NetworkModule.buildProxyClient")
		// These timeouts override the base 15-second ones.
		return baseBuilder()
			.readTimeout(readTimeout, TimeUnit.SECONDS)
			.callTimeout(callTimeout, TimeUnit.SECONDS)
			.proxy(
				Proxy(
					Proxy.Type.HTTP,
					InetSocketAddress("127.0.0.1", port),
				),
			)
			.build()
	}

	/**
	 * Built on first use and then reused; NO_PROXY keeps it off any system proxy.
	 */
	val directClient: OkHttpClient by lazy {
		baseBuilder()
			.proxy(Proxy.NO_PROXY)
			.build()
	}

	fun getProxyClient(): OkHttpClient = buildProxyClient(
		readTimeout = 15L,
		callTimeout = 15L,
	)

	/**
	 * A call timeout of 0 means no overall limit for long playback reads, while each read may
	 * still wait up to 60 seconds.
	 */
	fun getPlaybackProxyClient(): OkHttpClient = buildProxyClient(
		readTimeout = 60L,
		callTimeout = 0L,
	)

	@JvmOverloads
	fun fetchString(
		url: String,
		headers: Map<String, String> = emptyMap(),
		client: OkHttpClient = getProxyClient(),
	): String? {
		val request = okhttp3.Request.Builder()
			.url(url)
			.apply { headers.forEach { (k, v) -> addHeader(k, v) } }
			.build()

		// Network errors and non-2xx responses both give null; building the request or the default
		// client happens before the try, so their exceptions still reach the caller.
		return try {
			client.newCall(request).execute().use { response ->
				if (!response.isSuccessful) null
				else response.body?.string()
			}
		} catch (_: Exception) {
			null
		}
	}

	fun resolveHost(hostname: String): List<InetAddress> = adaptiveDns.lookup(hostname)
}
