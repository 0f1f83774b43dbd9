/*
 * Stand-in for the Qiniu happy-dns library (not served): asks one DNS server (port 53) for the A
 * records of a host, through dnsjava.
 */
package com.qiniu.android.dns.local;

import com.qiniu.android.dns.IResolver;

import org.xbill.DNS.ARecord;
import org.xbill.DNS.Lookup;
import org.xbill.DNS.Name;
import org.xbill.DNS.Record;
import org.xbill.DNS.SimpleResolver;
import org.xbill.DNS.Type;

import java.io.IOException;
import java.net.InetAddress;
import java.time.Duration;

public class Resolver implements IResolver {
    private final SimpleResolver resolver;

    public Resolver(InetAddress server) {
        resolver = new SimpleResolver(server);
        resolver.setTimeout(Duration.ofSeconds(3));
    }

    @Override
    public String[] resolve(String host) throws IOException {
        Lookup lookup = new Lookup(Name.fromString(host, Name.root), Type.A);
        lookup.setResolver(resolver);
        lookup.setCache(null);
        Record[] records = lookup.run();
        if (lookup.getResult() != Lookup.SUCCESSFUL && lookup.getResult() != Lookup.HOST_NOT_FOUND
                && lookup.getResult() != Lookup.TYPE_NOT_FOUND) {
            throw new IOException("dns " + host + ": " + lookup.getErrorString());
        }
        String[] ips = new String[records == null ? 0 : records.length];
        for (int i = 0; i < ips.length; i++) {
            ips[i] = ((ARecord) records[i]).getAddress().getHostAddress();
        }
        return ips;
    }
}
