/*
 * Stand-in for the Qiniu happy-dns library (not served): one DNS resolver of a DnsManager.
 */
package com.qiniu.android.dns;

import java.io.IOException;

public interface IResolver {
    /** the IPv4 addresses of the host as text, empty when it has none */
    String[] resolve(String host) throws IOException;
}
