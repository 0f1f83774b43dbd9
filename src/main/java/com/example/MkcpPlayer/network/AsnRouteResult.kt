/*
 * Immutable value holding a route type, HLS and Xray hosts, optional Hysteria2 and ASN details,
 * and raw JSON text.
 */
package com.example.MkcpPlayer.network

data class AsnRouteResult(
    val routeType: String,
    val asnUrl: String?,
    val hlsHost: String,
    val xrayServerHost: String,
    val hysteria2PinnedPeerCertSha256: String?,
    val hysteria2ServerPort: Int?,
    val level: String?,
    val country: String?,
    val asn: Int?,
    val rawJson: String
)
