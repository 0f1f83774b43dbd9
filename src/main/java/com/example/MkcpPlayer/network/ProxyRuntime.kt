/*
 * Brings up the local proxy. prepare fetches remote secrets and the route for the requested route
 * type, makes sure a free loopback port is stored in ProxyConfig, then starts a GoManager and
 * polls the port until a connection succeeds. Public methods are synchronized on the object, so
 * preparation, port assignment and address reads never interleave. preparedRouteType records the
 * last route type whose route fetch succeeded, which lets repeat calls for the same type skip the
 * network steps.
 */
package com.example.MkcpPlayer.network

import android.content.Context
import com.example.MkcpPlayer.xray.GoManager
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.Random

object ProxyRuntime {
    private const val TAG = "ProxyRuntime"

    /**
     * Created on the first prepare call that gets past port assignment, then reused by every later
     * call.
     */
    @Volatile
    private var goManager: GoManager? = null

    /**
     * Set only when DecryptUrl.fetchAndApply succeeds, so on failure it keeps its previous value.
     */
    @Volatile
    private var preparedRouteType: String? = null
    /**
     * Timeout for each readiness probe; startup polling sleeps START_RETRY_DELAY_MS between
     * probes.
     */
    private const val CONNECT_TIMEOUT_MS = 200
    private const val START_RETRY_DELAY_MS = 200L

    @JvmStatic
    @Synchronized
    fun prepare(context: Context, routeType: String, restartProxy: Boolean = false): Boolean {
        val appContext = context.applicationContext
        val refetch = restartProxy || preparedRouteType != routeType
        if (refetch) {
            DebugLog.d(TAG, "Preparing proxy routeType=$routeType force=$restartProxy preparedRouteType=$preparedRouteType")
            // A remote config failure is only logged. The route step still runs, and ProxyConfig
            // keeps its previous user id and password.
            runCatching {
                RemoteConfigService.fetchAndApply()
            }.onSuccess {
                DebugLog.i(TAG, "Remote proxy config applied for routeType=$routeType")
            }.onFailure {
                DebugLog.w(TAG, "Remote proxy config fetch failed for routeType=$routeType", it)
            }
            runCatching {
                DecryptUrl.fetchAndApply(routeType)
            }.onSuccess { decryptResult ->
                preparedRouteType = routeType
                DebugLog.i(TAG, "ASN route prepared: ${decryptResult.routeType} -> ${decryptResult.hlsHost}")
            }.onFailure {
                DebugLog.w(TAG, "ASN route fetch failed for routeType=$routeType", it)
            }
            // Only the route fetch decides whether to go on; after a failure preparedRouteType
            // still holds the old type, so no proxy start is attempted.
            if (preparedRouteType != routeType) {
                DebugLog.w(TAG, "Proxy routeType=$routeType is not prepared; local proxy will not start")
                return false
            }
        }
        // The port must exist before the readiness check, because isProxyReady returns false
        // without one.
        if (!ensureProxyPortAssigned(routeType)) {
            return false
        }
        val manager = goManager ?: GoManager(appContext).also { goManager = it }
        // If something already accepts connections on the port, start is not called again, unless
        // a config was just fetched: then the proxy restarts to take it.
        if (!refetch && isProxyReady()) {
            DebugLog.d(TAG, "Local proxy already ready at ${manager.proxyAddress()} for routeType=$routeType")
            return true
        }
        if (refetch) manager.restart() else manager.start()
        // Up to 15 probes with 200 ms sleeps between them, about 3 seconds plus connect time, then
        // one final probe decides the result.
        repeat(15) {
            if (isProxyReady()) {
                DebugLog.i(TAG, "Local proxy is ready at ${manager.proxyAddress()} for routeType=$routeType")
                return true
            }
            Thread.sleep(START_RETRY_DELAY_MS)
        }
        val ready = isProxyReady()
        DebugLog.i(TAG, "Local proxy ready=$ready at ${manager.proxyAddress()} for routeType=$routeType")
        return ready
    }

    @JvmStatic
    @Synchronized
    fun proxyAddress(): String =
        "${ProxyConfig.PROXY_HOST}:${requireProxyPort("proxyAddress")}"

    /**
     * Assigns lazily: the first call picks a random free port and stores it, and later calls
     * return the stored port. Any failure is rethrown as IllegalStateException carrying the reason
     * text.
     */
    @JvmStatic
    @Synchronized
    fun requireProxyPort(reason: String): Int {
        if (ProxyConfig.hasProxyPort()) {
            return ProxyConfig.requireProxyPort()
        }
        return runCatching {
            val port = findAvailableHighPort()
            ProxyConfig.assignProxyPort(port)
            DebugLog.i(TAG, "Assigned local proxy port=$port reason=$reason")
            port
        }.getOrElse { throwable ->
            DebugLog.w(TAG, "Unable to assign local proxy port reason=$reason", throwable)
            throw IllegalStateException("Unable to assign local proxy port for $reason", throwable)
        }
    }

    @JvmStatic
    @Synchronized
    fun proxyUrl(): String = "http://${proxyAddress()}"

    /**
     * Turns the exception from requireProxyPort into false, so prepare reports failure instead of
     * throwing.
     */
    private fun ensureProxyPortAssigned(reason: String): Boolean {
        return runCatching {
            requireProxyPort(reason)
        }.isSuccess
    }

    /**
     * Probing starts at a random offset and wraps around, so every port is tried once. For
     * example, with 16384 ports and start 16000, it probes 65152..65535 first, then 49152 onward.
     */
    private fun findAvailableHighPort(): Int {
        val range = ProxyConfig.PROXY_PORT_MIN..ProxyConfig.PROXY_PORT_MAX
        val start = Random().nextInt(range.count())
        for (offset in 0 until range.count()) {
            val port = range.first + ((start + offset) % range.count())
            if (isPortAvailable(port)) {
                return port
            }
        }
        throw IllegalStateException("No available local proxy port in ${ProxyConfig.PROXY_PORT_MIN}..${ProxyConfig.PROXY_PORT_MAX}")
    }

    /**
     * Binding succeeds only if nothing holds the port. The socket closes right after, so the
     * result reflects only that moment.
     */
    private fun isPortAvailable(port: Int): Boolean {
        return runCatching {
            ServerSocket().use { socket ->
                socket.reuseAddress = false
                socket.bind(InetSocketAddress(ProxyConfig.PROXY_HOST, port))
            }
            true
        }.getOrDefault(false)
    }

    /**
     * Ready means a TCP connect to the loopback port completes within CONNECT_TIMEOUT_MS; any
     * exception counts as not ready.
     */
    private fun isProxyReady(): Boolean {
        if (!ProxyConfig.hasProxyPort()) return false
        return runCatching {
            Socket().use { socket ->
                socket.connect(
                    InetSocketAddress(ProxyConfig.PROXY_HOST, ProxyConfig.requireProxyPort()),
                    CONNECT_TIMEOUT_MS
                )
            }
            true
        }.getOrDefault(false)
    }
}
