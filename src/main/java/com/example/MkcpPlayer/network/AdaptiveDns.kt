/*
 * Resolves hostnames for OkHttp by combining the system resolver with DNS-over-HTTPS through two
 * providers, and caches answers for ten minutes. lookup checks the cache first and then picks an
 * order: the system resolver normally goes first, and DoH goes first while a per-host or global
 * preference window is open. Those windows, per-host and per-provider backoffs and the last
 * provider that answered live in concurrent maps and volatile fields. All of them are compared
 * against the wall-clock time that lookup reads once per call. recordTimeout can also be called
 * from outside to push a host toward DoH.
 */
package com.example.MkcpPlayer.network

import java.io.IOException
import java.net.InetAddress
import java.net.Proxy
import java.net.UnknownHostException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference

import okhttp3.Dns
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.dnsoverhttps.DnsOverHttps

/**
 * systemDns serves IP literals and blank names, and is the non-DoH path.
 */
class AdaptiveDns(
    private val systemDns: Dns = Dns.SYSTEM
) : Dns {

    private data class CacheEntry(
        val addresses: List<InetAddress>,
        val expiresAtMs: Long
    )

    private enum class DohProvider(
        val endpoint: String,
        val bootstrapHosts: List<String>
    ) {
        GOOGLE(
            endpoint = "https://dns.google/dns-query",
            bootstrapHosts = listOf("8.8.8.8", "8.8.4.4")
        ),
        CLOUDFLARE(
            endpoint = "https://cloudflare-dns.com/dns-query",
            bootstrapHosts = listOf("1.1.1.1", "1.0.0.1")
        )
    }

    /**
     * Keyed by the hostname exactly as passed; an entry past its expiry is removed when it is next
     * read.
     */
    private val cache = ConcurrentHashMap<String, CacheEntry>()

    /**
     * Hostname to epoch millis until which DoH is tried before the system resolver; set on a
     * system failure, on recordTimeout and on DoH success.
     */
    private val dohPreferredHosts = ConcurrentHashMap<String, Long>()
    /**
     * Until this time, resolveWithDoh queries no provider for the host; set 90 s after a round in
     * which a provider failed.
     */
    private val hostDohBackoffUntil = ConcurrentHashMap<String, Long>()
    /**
     * A provider is skipped until this time, which is set two minutes after it throws an
     * IOException.
     */
    private val providerBackoffUntil = ConcurrentHashMap<DohProvider, Long>()
    /**
     * The provider that last answered for a host, ranked first by providerOrder.
     */
    private val providerSuccessCache = ConcurrentHashMap<String, DohProvider>()

    /**
     * One window covering all hosts: any timeout or DoH success puts every uncached lookup on DoH
     * first for ten minutes; zero means off.
     */
    @Volatile
    private var globalDohPreferredUntilMs: Long = 0L

    private val lastSuccessfulProvider = AtomicReference<DohProvider?>()

    /**
     * Shared by both DoH resolvers; NO_PROXY and the 15-second limits bound each DoH request.
     */
    private val bootstrapClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .proxy(Proxy.NO_PROXY)
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS)
            .callTimeout(15, TimeUnit.SECONDS)
            .build()
    }

    /**
     * Built on first DoH use; bootstrap hosts are IP literals, so getByName parses them without a
     * lookup and the resolver uses them to reach its endpoint.
     */
    private val dohResolvers: Map<DohProvider, DnsOverHttps> by lazy {
        DohProvider.entries.associateWith { provider ->
            DnsOverHttps.Builder()
                .client(bootstrapClient)
                .url(provider.endpoint.toHttpUrl())
                .bootstrapDnsHosts(provider.bootstrapHosts.map { InetAddress.getByName(it) })
                .includeIPv6(true)
                .resolvePrivateAddresses(true)
                .build()
        }
    }

    override fun lookup(hostname: String): List<InetAddress> {
        // IP literals and blank names bypass both the cache and DoH.
        if (hostname.isBlank() || isIpLiteral(hostname)) {
            return systemDns.lookup(hostname)
        }

        val now = System.currentTimeMillis()
        readValidCache(hostname, now)?.let { return it }

        // After a recent failure, DoH is tried first; otherwise the system resolver goes first.
        return if (isDohPreferred(hostname, now) || isGlobalDohPreferred(now)) {
            // A system failure here calls recordTimeout, which renews the preference; if both
            // paths return null the lookup throws UnknownHostException.
            resolveWithDoh(hostname, now)
                ?: runCatchingSystemLookup(hostname, now)
                ?: throw UnknownHostException(hostname)
        } else {
            // The final systemDns.lookup runs only after both earlier steps returned null, so the
            // caller gets that resolver's own result or exception.
            runCatchingSystemLookup(hostname, now)
                ?: resolveWithDoh(hostname, now)
                ?: systemDns.lookup(hostname)
        }
    }

    /**
     * At now=0 both the host window and the global window end at 600000 ms.
     */
    fun recordTimeout(hostname: String) {
        if (hostname.isBlank() || isIpLiteral(hostname)) return

        val now = System.currentTimeMillis()

        cache.remove(hostname)
        val until = now + 10 * 60_000L
        dohPreferredHosts[hostname] = until
        synchronized(this) { globalDohPreferredUntilMs = until }
    }

    private fun isDohPreferred(host: String, nowMs: Long): Boolean {
        val until = dohPreferredHosts[host] ?: return false
        return if (until > nowMs) {
            true
        } else {
            dohPreferredHosts.remove(host, until)
            false
        }
    }

    private fun isGlobalDohPreferred(nowMs: Long): Boolean {
        val until = globalDohPreferredUntilMs
        return if (until > nowMs) {
            true
        } else {
            synchronized(this) { if (globalDohPreferredUntilMs == until) globalDohPreferredUntilMs = 0L }
            false
        }
    }

    private fun providerOrder(host: String): List<DohProvider> {
        // A per-host success beats the global last provider; if neither is set, enum order puts
        // GOOGLE first, and a preferred CLOUDFLARE gives [CLOUDFLARE, GOOGLE].
        val preferred = providerSuccessCache[host]
            ?: lastSuccessfulProvider.get()

        return if (preferred == null) {
            DohProvider.entries
        } else {
            listOf(preferred) + DohProvider.entries.filter { it != preferred }
        }
    }

    private fun readValidCache(host: String, nowMs: Long): List<InetAddress>? {
        val entry = cache[host] ?: return null
        return if (entry.expiresAtMs > nowMs) {
            entry.addresses
        } else {
            cache.remove(host)
            null
        }
    }

    private fun resolveWithDoh(host: String, nowMs: Long): List<InetAddress>? {
        val hostBackoffUntil = hostDohBackoffUntil[host]

        // During host backoff only a still-valid cache entry can be returned.
        if (hostBackoffUntil != null && hostBackoffUntil > nowMs) {
            return readValidCache(host, nowMs)
        }

        var sawFailure = false

        for (provider in providerOrder(host)) {
            val providerBackoff = providerBackoffUntil[provider]

            // A skipped provider does not count as a failure, so if every provider is backed off,
            // no host backoff is set.
            if (providerBackoff != null && providerBackoff > nowMs) {
                continue
            }

            try {
                val addresses = dohResolvers.getValue(provider).lookup(host)

                // On success both backoffs are cleared and ten-minute DoH preference windows are
                // opened for the host and globally.
                providerBackoffUntil.remove(provider)
                providerSuccessCache[host] = provider
                lastSuccessfulProvider.set(provider)
                hostDohBackoffUntil.remove(host)
                dohPreferredHosts[host] = nowMs + 10 * 60_000L
                synchronized(this) { globalDohPreferredUntilMs = nowMs + 10 * 60_000L }

                cache(host, addresses, nowMs + 10 * 60_000L)
                return addresses
            } catch (e: IOException) {
                // An answer without addresses (no cause) says the host does not exist; the
                // provider worked, so it is not backed off.
                if (e is UnknownHostException && e.cause == null) continue
                sawFailure = true
                providerBackoffUntil[provider] = nowMs + 2 * 60_000L
            }
        }

        // If both providers throw at t=0, each is backed off until 120000 ms and the host until
        // 90000 ms.
        if (sawFailure) {
            hostDohBackoffUntil[host] = nowMs + 90_000L
        }

        return null
    }

    private fun runCatchingSystemLookup(host: String, nowMs: Long): List<InetAddress>? {
        return try {
            val addresses = systemDns.lookup(host)
            cache(host, addresses, nowMs + 10 * 60_000L)
            addresses
        } catch (_: UnknownHostException) {
            recordTimeout(host)
            null
        }
    }

    private fun cache(host: String, addresses: List<InetAddress>, expiresAtMs: Long) {
        cache[host] = CacheEntry(addresses, expiresAtMs)
    }

    private fun isIpLiteral(host: String): Boolean {
        return host.matches(Regex("""^\d{1,3}(\.\d{1,3}){3}$""")) ||
            host.contains(':')
    }
}
