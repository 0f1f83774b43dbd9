/*
 * Resolves host names by trying two DNS-over-HTTPS resolvers in a fixed order, then the resolver
 * held in systemDns. Dotted IPv4 literals skip the HTTPS resolvers entirely. Each nested resolver
 * builds its own client and resolver object on every call and turns any failure into
 * UnknownHostException. The outer lookup can therefore treat an error and a miss alike and move to
 * the next step. Only the final systemDns call can throw to the caller.
 */
package com.rendara.utils;

import android.util.Log;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Dns;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.dnsoverhttps.DnsOverHttps;

/**
 * 依次使用Google DoH、Cloudflare DoH解析域名，失败时回退到系统DNS
 */
public class DohDns implements Dns {
    private static final String TAG = "DohDns";

    // Google的DoH服务器，设置IP避免递归DNS请求
    private static final String GOOGLE_DOH_URL = "https://dns.google/dns-query";
    /**
     * Each literal goes through buildAddress, which turns UnknownHostException into null so these
     * static initializers need no try block of their own.
     */
    private static final InetAddress[] GOOGLE_BOOTSTRAP = {
            buildAddress("8.8.8.8"),
            buildAddress("8.8.4.4"),
    };

    // Cloudflare的DoH服务器
    private static final String CLOUDFLARE_DOH_URL = "https://cloudflare-dns.com/dns-query";
    private static final InetAddress[] CLOUDFLARE_BOOTSTRAP = {
            buildAddress("1.1.1.1"),
            buildAddress("1.0.0.1"),
    };

    private final Dns googleDoh;
    private final Dns cloudflareDoh;
    private final Dns systemDns;

    public DohDns() {
        this.googleDoh = new GoogleDohDns();
        this.cloudflareDoh = new CloudflareDohDns();
        this.systemDns = Dns.SYSTEM;  // 系统默认DNS作为兜底
    }

    /**
     * Called once per nested lookup, so no client instance is shared between lookups or between
     * the two resolvers.
     */
    private static OkHttpClient createHttpsClient() {
        return new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.SECONDS)     // 连接超时5秒
                .readTimeout(5, TimeUnit.SECONDS)     // 读超时5秒
                .writeTimeout(5, TimeUnit.SECONDS)     // 写超时5秒
                .build();
    }

    /**
     * 检查是否是IP地址
     */
    private boolean isIpAddress(String hostname) {
        if (hostname == null || hostname.isEmpty()) {
            return false;
        }
        
        String[] parts = hostname.split("\\.");
        if (parts.length != 4) {
            return false;
        }
        
        for (String part : parts) {
            try {
                int ip = Integer.parseInt(part);
                if (ip < 0 || ip > 255) {
                    return false;
                }
            } catch (NumberFormatException e) {
                return false;
            }
        }
        return true;
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        if (hostname == null || hostname.isEmpty()) {
            throw new UnknownHostException("hostname is null or empty");
        }

        // 如果是IP地址，直接返回系统解析结果
        if (isIpAddress(hostname)) {
            return systemDns.lookup(hostname);
        }

        List<UnknownHostException> exceptions = new ArrayList<>();

        // 1. 尝试Google DoH
        try {
            List<InetAddress> googleResult = googleDoh.lookup(hostname);
            // A null or empty list is not treated as an error; it skips this resolver without
            // logging a failure and moves on to the next step.
            if (googleResult != null && !googleResult.isEmpty()) {
                Log.d(TAG, "Google DOH resolved: " + hostname);
                return googleResult;
            }
        } catch (UnknownHostException e) {
            // Any failure inside GoogleDohDns arrives here as UnknownHostException, so it is only
            // logged and the Cloudflare step still runs.
            Log.d(TAG, "Google DOH failed: " + e.getMessage());
            exceptions.add(e);
        }

        // 2. 尝试Cloudflare DoH
        try {
            List<InetAddress> cloudflareResult = cloudflareDoh.lookup(hostname);
            if (cloudflareResult != null && !cloudflareResult.isEmpty()) {
                Log.d(TAG, "Cloudflare DOH resolved: " + hostname);
                return cloudflareResult;
            }
        } catch (UnknownHostException e) {
            Log.d(TAG, "Cloudflare DOH failed: " + e.getMessage());
            exceptions.add(e);
        }

        // 3. 兜底使用系统DNS
        Log.d(TAG, "DOH failed, falling back to system DNS: " + hostname);
        // Reached when both DoH steps threw or returned nothing; an UnknownHostException from this
        // call goes to the caller, while the earlier DoH errors were only logged.
        return systemDns.lookup(hostname);
    }

    private static InetAddress buildAddress(String ip) {
        try {
            return InetAddress.getByName(ip);
        } catch (UnknownHostException e) {
            return null;
        }
    }

    // Google DOH实现
    private static class GoogleDohDns implements Dns {
        @Override
        public List<InetAddress> lookup(String hostname) throws UnknownHostException {
            try {
                // A fresh resolver is assembled from createHttpsClient, the fixed endpoint and the
                // bootstrap list on each call; nothing is cached between lookups.
                DnsOverHttps dns = new DnsOverHttps.Builder()
                        .client(createHttpsClient())
                        .url(HttpUrl.get(GOOGLE_DOH_URL))
                        .bootstrapDnsHosts(Arrays.asList(GOOGLE_BOOTSTRAP))
                        .build();
                return dns.lookup(hostname);
            } catch (Exception e) {
                // Catching Exception rather than only UnknownHostException also turns runtime
                // errors into the checked type the outer lookup catches; without it such an error
                // would escape past the Cloudflare and fallback steps. Only the message is kept,
                // not the cause.
                throw new UnknownHostException("Google DOH lookup failed: " + e.getMessage());
            }
        }
    }

    // Cloudflare DOH实现
    private static class CloudflareDohDns implements Dns {
        @Override
        public List<InetAddress> lookup(String hostname) throws UnknownHostException {
            try {
                DnsOverHttps dns = new DnsOverHttps.Builder()
                        .client(createHttpsClient())
                        .url(HttpUrl.get(CLOUDFLARE_DOH_URL))
                        .bootstrapDnsHosts(Arrays.asList(CLOUDFLARE_BOOTSTRAP))
                        .build();
                return dns.lookup(hostname);
            } catch (Exception e) {
                throw new UnknownHostException("Cloudflare DOH lookup failed: " + e.getMessage());
            }
        }
    }
}
