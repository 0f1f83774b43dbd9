/*
 * Holds process-wide proxy and routing settings. It has fixed constants plus volatile fields that
 * other code overwrites at run time: the local proxy port, the route type with its HLS and Xray
 * hosts, and the remotely fetched user id and finalmask password. Ports are accepted only inside
 * PROXY_PORT_MIN..PROXY_PORT_MAX, and 0 means unassigned, so a port must be assigned before an
 * address is requested. Two debug flags pin the HLS and Xray hosts to their defaults whatever is
 * written later.
 */
package com.example.MkcpPlayer.network

object ProxyConfig {
    const val PROXY_HOST = "127.0.0.1"
    const val PROXY_PORT_MIN = 49152
    const val PROXY_PORT_MAX = 65535

    /**
     * Zero lies outside the accepted range, so hasProxyPort stays false until assignProxyPort
     * stores a port.
     */
    @Volatile
    var proxyPort: Int = 0
    @Volatile
    var currentAsnRouteType: String = ASN_ROUTE_TYPE_N2
    const val ASN_ROUTE_ENDPOINT: String = "https://config.example/Oget_asnurl"
    const val ASN_ROUTE_URL_SECRET: String = "YOUR_ASN_ROUTE_URL_SECRET"
    const val ASN_ROUTE_TYPE_N1: String = "n1"
    const val ASN_ROUTE_TYPE_N2: String = "n2"
    const val DOH_PROVIDER_FAILURE_TTL_MS: Long = 120_000L
    const val DOH_HOST_FAILURE_TTL_MS: Long = 90_000L
    const val DOH_PREFERRED_HOST_TTL_MS: Long = 10 * 60_000L
    const val DOH_CACHE_TTL_MS: Long = 10 * 60_000L
    const val MAX_RECONNECT_ATTEMPTS: Int = 15
    const val PLAYBACK_READ_TIMEOUT_SECONDS: Long = 60L
    const val ACTIVE_TIMEOUT_SECONDS: Long = 15L

    const val DEFAULT_SAMPLE_HLS_HOST = "http://media.example:15555"
    const val SAMPLE_HLS_PATH = "/vod/b11f6bca/507944e821d97dea1a382ddf5e721ac7/8/index.m3u8"
    const val DEFAULT_XRAY_SERVER_HOST = "203.0.113.10"
    @Volatile
    var SAMPLE_HLS_HOST: String = DEFAULT_SAMPLE_HLS_HOST
    /**
     * XRAY_TLS_SERVER_NAME reads this field, so changing the host also changes the TLS server
     * name.
     */
    @Volatile
    var XRAY_SERVER_HOST: String = DEFAULT_XRAY_SERVER_HOST
        set(value) {
            // While the debug override is on, the default server host is kept.
            field = if (XRAY_SERVER_USE_DEFAULT_HOST_FOR_DEBUG) DEFAULT_XRAY_SERVER_HOST else value
        }
    @Volatile
    var SAMPLE_HLS_USE_DEFAULT_HOST_FOR_DEBUG: Boolean = false
    /**
     * Turning the flag on resets the stored host at once, because the host setter sees the flag
     * already true. Turning it off leaves the default in place until the next write to
     * XRAY_SERVER_HOST.
     */
    @Volatile
    var XRAY_SERVER_USE_DEFAULT_HOST_FOR_DEBUG: Boolean = false
        set(value) {
            field = value
            if (value) {
                XRAY_SERVER_HOST = DEFAULT_XRAY_SERVER_HOST
            }
        }
    val SAMPLE_HLS_URL: String
        get() = "${(if (SAMPLE_HLS_USE_DEFAULT_HOST_FOR_DEBUG) DEFAULT_SAMPLE_HLS_HOST else SAMPLE_HLS_HOST).trimEnd('/')}$SAMPLE_HLS_PATH"
    const val REMOTE_CONFIG_URL: String = "https://config.example"
    const val REMOTE_CONFIG_PATH: String = "/info/info.json"
    const val REMOTE_CONFIG_AES_KEY: String = "REPLACE_ME_KEY16"
    const val XRAY_SERVER_PORT: Int = 10086
    const val XRAY_OUTBOUND_PROTOCOL: String = "vless"
    const val XRAY_VLESS_FLOW: String = ""
    const val XRAY_SERVER_USER_ID: String = "YOUR_XRAY_USER_ID"
    @Volatile
    var currentUserId: String = XRAY_SERVER_USER_ID

    const val XRAY_USE_TLS: Boolean = false
    const val XRAY_TLS_ALLOW_INSECURE: Boolean = false
    const val XRAY_USE_FINALMASK: Boolean = true
    const val XRAY_FINALMASK_HEADER_TYPE: String = "header-dtls"
    const val XRAY_FINALMASK_AES_PASSWORD: String = "YOUR_FINALMASK_PASSWORD"
    @Volatile
    var currentFinalMaskPassword: String = XRAY_FINALMASK_AES_PASSWORD

    val XRAY_TLS_SERVER_NAME: String
        get() = XRAY_SERVER_HOST

    fun hasProxyPort(): Boolean = proxyPort in PROXY_PORT_MIN..PROXY_PORT_MAX

    /**
     * Throws IllegalStateException through requireProxyPort while no port is assigned; proxyUrl
     * inherits the same behaviour.
     */
    fun proxyAddress(): String = "$PROXY_HOST:${requireProxyPort()}"

    fun proxyUrl(): String = "http://${proxyAddress()}"

    /**
     * An out-of-range port throws IllegalArgumentException before the write, so the previous port
     * stays in place.
     */
    fun assignProxyPort(port: Int) {
        require(port in PROXY_PORT_MIN..PROXY_PORT_MAX) {
            "Proxy port must be in $PROXY_PORT_MIN..$PROXY_PORT_MAX"
        }
        DebugLog.v("ProxyConfig", "Assigning proxy port: $port")
        proxyPort = port
    }

    fun requireProxyPort(): Int {
        val port = proxyPort
        check(port in PROXY_PORT_MIN..PROXY_PORT_MAX) {
            "Proxy port is not assigned"
        }
        return port
    }

    /**
     * The Xray host is written through its setter, so the debug override still wins over the value
     * passed here.
     */
    fun applyAsnRoute(routeType: String, hlsHost: String, xrayServerHost: String) {
        currentAsnRouteType = routeType
        SAMPLE_HLS_HOST = hlsHost
        XRAY_SERVER_HOST = xrayServerHost
    }

    fun applyRemoteSecrets(userId: String, password: String) {
        currentUserId = userId
        currentFinalMaskPassword = password
    }

    fun makeUrl(path: String?): String? {
        val value = path ?: return null
        if (value.isBlank()) {
            return null
        }
        if (value.startsWith("http://", ignoreCase = true) || value.startsWith("https://", ignoreCase = true)) {
            return value
        }
        val host = (if (SAMPLE_HLS_USE_DEFAULT_HOST_FOR_DEBUG) DEFAULT_SAMPLE_HLS_HOST else SAMPLE_HLS_HOST).trimEnd('/')
        return "$host/${value.trimStart('/')}"
    }
}
