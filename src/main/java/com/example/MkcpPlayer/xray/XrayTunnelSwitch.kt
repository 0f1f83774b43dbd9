/*
 * Holds the tunnel selection and Hysteria2 parameters as a process-wide singleton and turns them
 * into the outbound protocol, settings and streamSettings JSON that GoManager embeds in its
 * config. mode picks between a VLESS-over-mKCP tunnel and a Hysteria2 tunnel. Each builder
 * switches on mode separately, so mode must stay fixed while one config is built or the protocol
 * and settings could disagree. Fields are volatile so a change made on one thread is seen by the
 * next build. Values are only read when a config is written, and applyHysteria2Route updates the
 * server endpoint in one call.
 */
package com.example.MkcpPlayer.xray

import com.example.MkcpPlayer.network.ProxyConfig
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

object XrayTunnelSwitch {
    enum class Mode {
        MKCP,
        HYSTERIA2,
    }

    /**
     * outboundProtocol, modeName, createOutboundSettings and createStreamSettings all read this
     * afresh on every call.
     */
    @Volatile
    var mode: Mode = Mode.HYSTERIA2

    /**
     * Emitted as pinnedPeerCertSha256 only when not blank, and applyHysteria2Route never replaces
     * it with a blank value.
     */
    @Volatile
    var hysteria2PinnedPeerCertSha256: String =
        "0dae2930333ad94db3cfbd76132d02f71c39702e4811a0bda930d4635b1bbd86"

    @Volatile
    var hysteria2ServerHost: String = "203.0.113.10" //ServerHost

    @Volatile
    var hysteria2ServerPort: Int = 8443

    /**
     * Used as the TLS serverName. applyHysteria2Route always sets it equal to the host.
     */
    @Volatile
    var hysteria2ServerName: String = "203.0.113.10"//ServerHost

    @Volatile
    var hysteria2Auth: String = "YOUR_HYSTERIA2_AUTH"

    /**
     * Selects which masquerade fields are written. "string" writes content, status code and
     * headers; "file" writes the content as dir; "proxy" writes it as url; any other value writes
     * only the type.
     */
    @Volatile
    var hysteria2MasqType: String = "string"

    @Volatile
    var hysteria2MasqContent: String = "ok"

    @Volatile
    var hysteria2MasqStatusCode: Int = 200

    @Volatile
    var hysteria2MasqHeaders: Map<String, String> = mapOf("Content-Type" to "text/plain; charset=utf-8")

    @Volatile
    var hysteria2BrutalUp: String = "100 mbps"

    @Volatile
    var hysteria2BrutalDown: String = "100 mbps"

    /**
     * Written as udpIdleTimeout inside hysteriaSettings.
     */
    @Volatile
    var hysteria2UdpIdleTimeoutSeconds: Long = 60

    @Volatile
    var hysteria2AllowInsecure: Boolean = false

    val asnRouteTypeN1: String get() = "n1"

    val asnRouteTypeN2: String get() = "n2"

    val defaultSampleHlsHost: String get() = "http://hls.example:15555"

    val defaultXrayServerHost: String get() = "203.0.113.20"

    val asnRouteEndpoint: String get() = "https://asn-route.example/Oget_asnurl"

    val asnRouteUrlSecret: String get() = "YOUR_ASN_ROUTE_URL_SECRET"

    /**
     * Must pair with the other builders, which branch on the same mode: vless goes with the kcp
     * network and hysteria with the hysteria network.
     */
    fun outboundProtocol(): String =
        when (mode) {
            Mode.MKCP -> "vless"
            Mode.HYSTERIA2 -> "hysteria"
        }

    fun modeName(): String =
        when (mode) {
            Mode.MKCP -> "mkcp"
            Mode.HYSTERIA2 -> "hysteria2"
        }

    /**
     * host always replaces both address and serverName. The pin changes only for non-blank input
     * and the port only for positive input. For example, applyHysteria2Route(h, null, 0) updates
     * host and serverName but keeps port 8443 and the existing pin.
     */
    fun applyHysteria2Route(
        host: String,
        pinnedPeerCertSha256: String?,
        port: Int?,
    ) {
        hysteria2ServerHost = host
        hysteria2ServerName = host
        if (!pinnedPeerCertSha256.isNullOrBlank()) {
            hysteria2PinnedPeerCertSha256 = pinnedPeerCertSha256
        }
        if (port != null && port > 0) {
            hysteria2ServerPort = port
        }
    }

    fun createOutboundSettings(): JSONObject =
        when (mode) {
            Mode.MKCP ->
                JSONObject().apply {
                    put(
                        "vnext",
                        JSONArray().put(
                            JSONObject().apply {
                                // MKCP takes its host from ProxyConfig and a fixed port rather
                                // than the hysteria2 fields, so applyHysteria2Route has no effect
                                // in this mode.
                                put("address", ProxyConfig.XRAY_SERVER_HOST)
                                put("port", 10086)
                                put("users", JSONArray().put(createOutboundUser()))
                            },
                        ),
                    )
                }

            Mode.HYSTERIA2 ->
                JSONObject().apply {
                    put("version", 2)
                    put("address", hysteria2ServerHost)
                    put("port", hysteria2ServerPort)
                }
        }

    /**
     * skipFinalMask is honoured only in the MKCP branch.
     */
    fun createStreamSettings(skipFinalMask: Boolean = false): JSONObject =
        when (mode) {
            Mode.MKCP ->
                JSONObject().apply {
                    put("network", "kcp")
                    put("security", "none")
                    put(
                        "kcpSettings",
                        JSONObject().apply {
                            put("mtu", 1350)
                            put("tti", 20)
                            put("uplinkCapacity", 10)
                            put("downlinkCapacity", 100)
                            put("congestion", false)
                            put("readBufferSize", 8)
                            put("writeBufferSize", 8)
                            put("cwndMultiplier", 4)
                            put("maxSendingWindow", 1024)
                        },
                    )
                    if (!skipFinalMask) {
                        put("finalmask", createFinalMaskSettings())
                    }
                }

            Mode.HYSTERIA2 ->
                JSONObject().apply {
                    put("network", "hysteria")
                    put("security", "tls")
                    put(
                        "tlsSettings",
                        JSONObject().apply {
                            put("serverName", hysteria2ServerName)
                            put("allowInsecure", hysteria2AllowInsecure)
                            // A blank pin leaves the key out entirely rather than writing an empty
                            // string.
                            if (!hysteria2PinnedPeerCertSha256.isBlank()) {
                                put("pinnedPeerCertSha256", hysteria2PinnedPeerCertSha256)
                            }
                            put("alpn", JSONArray().put("h3"))
                        },
                    )
                    put(
                        "hysteriaSettings",
                        JSONObject().apply {
                            put("version", 2)
                            put("auth", hysteria2Auth)
                            put("udpIdleTimeout", hysteria2UdpIdleTimeoutSeconds)
                            put(
                                "masquerade",
                                JSONObject().apply {
                                    put("type", hysteria2MasqType)
                                    when (hysteria2MasqType) {
                                        "string" -> {
                                            put("content", hysteria2MasqContent)
                                            put("statusCode", hysteria2MasqStatusCode)
                                            // The header map is converted to a JSON object on each
                                            // build, so a newly assigned map applies to the next
                                            // config.
                                            put("headers", JSONObject(hysteria2MasqHeaders))
                                        }

                                        "file" -> put("dir", hysteria2MasqContent)
                                        "proxy" -> put("url", hysteria2MasqContent)
                                    }
                                },
                            )
                        },
                    )
                    // In this mode finalmask carries QUIC tuning parameters rather than the UDP
                    // mask list used by MKCP.
                    put("finalmask", createHysteriaFinalMaskSettings())
                }
        }

    /**
     * Lists two UDP masks in a fixed order. The password is read from ProxyConfig on each build,
     * so a changed password applies on the next config write.
     */
    private fun createFinalMaskSettings(): JSONObject =
        JSONObject().apply {
            put(
                "udp",
                JSONArray()
                    .put(
                        JSONObject().apply {
                            put("type", "header-dtls")
                            put("settings", JSONObject())
                        },
                    )
                    .put(
                        JSONObject().apply {
                            put("type", "mkcp-aes128gcm")
                            put(
                                "settings",
                                JSONObject().apply {
                                    put("password", ProxyConfig.currentFinalMaskPassword)
                                },
                            )
                        },
                    ),
            )
        }

    private fun createHysteriaFinalMaskSettings(): JSONObject =
        JSONObject().apply {
            put(
                "quicParams",
                JSONObject().apply {
                    // force-brutal uses the brutalUp and brutalDown rates from the volatile
                    // fields, so both must be set before the config is written.
                    put("congestion", "force-brutal")
                    put("brutalUp", hysteria2BrutalUp)
                    put("brutalDown", hysteria2BrutalDown)
                    put("initStreamReceiveWindow", 8388608)
                    put("maxStreamReceiveWindow", 8388608)
                    put("initConnectionReceiveWindow", 20971520)
                    put("maxConnectionReceiveWindow", 20971520)
                    put("maxIdleTimeout", 30)
                    put("keepAlivePeriod", 30)
                    put("disablePathMTUDiscovery", false)
                    put("maxIncomingStreams", 1024)
                },
            )
        }

    /**
     * Builds the single VLESS user with no encryption, using the user id that ProxyConfig holds at
     * the time of the call.
     */
    private fun createOutboundUser(): JSONObject =
        when ("vless".lowercase(Locale.ROOT)) {
            "vless" ->
                JSONObject().apply {
                    put("id", ProxyConfig.currentUserId)
                    put("encryption", "none")
                    if ("".isNotBlank()) {
                        put("flow", "")
                    }
                }

            "vmess" ->
                JSONObject().apply {
                    put("id", ProxyConfig.currentUserId)
                    put("security", "auto")
                }

            else -> throw IllegalArgumentException(
                "Unsupported outbound protocol: vless",
            )
        }
}
