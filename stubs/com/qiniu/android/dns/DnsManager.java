/*
 * Stand-in for the Qiniu happy-dns library (not served): asks its resolvers in order and gives
 * the first answer.
 */
package com.qiniu.android.dns;

import java.io.IOException;

public class DnsManager {
    private final IResolver[] resolvers;

    public DnsManager(NetworkInfo info, IResolver[] resolvers) {
        this.resolvers = resolvers;
    }

    /** the first non-empty answer of the resolvers; the last error when none answers */
    public String[] query(String host) throws IOException {
        IOException last = null;
        for (IResolver resolver : resolvers) {
            try {
                String[] ips = resolver.resolve(host);
                if (ips != null && ips.length > 0) {
                    return ips;
                }
            } catch (IOException e) {
                last = e;
            }
        }
        if (last != null) {
            throw last;
        }
        return new String[0];
    }
}
