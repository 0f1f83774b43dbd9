/*
 * Stand-in for the Qiniu happy-dns library (not served): the network state handed to DnsManager.
 * Only the constant that MHttpDns uses.
 */
package com.qiniu.android.dns;

public class NetworkInfo {
    public static final NetworkInfo normal = new NetworkInfo();
}
