/*
 * Stand-in for the Qiniu happy-dns library (not served): the resolver of the system.
 */
package com.qiniu.android.dns.local;

import android.content.Context;

import com.qiniu.android.dns.IResolver;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

public class AndroidDnsServer {

    public static IResolver defaultResolver(Context context) {
        // This stub ignores the context and uses the JVM's lookup; happy-dns queries the system's
        // DNS servers.
        return host -> {
            List<String> ips = new ArrayList<>();
            for (InetAddress address : InetAddress.getAllByName(host)) {
                if (address instanceof Inet4Address) {
                    ips.add(address.getHostAddress());
                }
            }
            return ips.toArray(new String[0]);
        };
    }
}
