/*
 * Resolves a host name through dnsManager, which is built once from the resolver addresses of the
 * setting "dns.resolvers" (default 8.8.8.8, 8.8.4.4, 1.1.1.1) plus one resolver created from the
 * Context. Each address string it returns is turned into
 * InetAddress objects. Whenever dnsManager is null, returns no strings or fails with an
 * IOException, the lookup falls back to Dns.SYSTEM.
 */
package com.rendara.utils;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.qiniu.android.dns.DnsManager;
import com.qiniu.android.dns.IResolver;
import com.qiniu.android.dns.NetworkInfo;
import com.qiniu.android.dns.local.AndroidDnsServer;
import com.qiniu.android.dns.local.Resolver;

import okhttp3.Dns;

public class MHttpDns implements Dns {
    private static final String TAG = MHttpDns.class.getSimpleName();

    private DnsManager dnsManager;

    public MHttpDns(Context ctx) {
        try {
            String[] servers = resolverAddrs();
            IResolver[] resolverList = new IResolver[servers.length + 1];
            for (int i = 0; i < servers.length; i++) {
                resolverList[i] = new Resolver(InetAddress.getByName(servers[i]));
            }
            resolverList[servers.length] = AndroidDnsServer.defaultResolver(ctx);
            dnsManager = new DnsManager(NetworkInfo.normal, resolverList);
        } catch (Exception e) {
            // Any setup failure leaves dnsManager null, so every later lookup goes straight to the
            // fallback.
            e.printStackTrace();
            dnsManager = null;
        }
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        if(dnsManager != null) {
            try {
                String[] ipArray = dnsManager.query(hostname);
                int count = ipArray == null ? 0 : ipArray.length;
                if(count > 0) {
                    String ipAddr = null;
                    List<InetAddress> addrList = new ArrayList<>();
                    for(int i = 0; i < count; i ++) {
                        ipAddr = ipArray[i];
                        Log.d(TAG, "lookup ip=" + ipAddr);
                        // UnknownHostException is an IOException, so one entry that getAllByName
                        // rejects discards the addresses already collected and sends the whole
                        // lookup to the fallback.
                        addrList.addAll(Arrays.asList(InetAddress.getAllByName(ipAddr)));
                    }
                    if(addrList.size() > 0) {
                        Log.d(TAG, "Http Dns OK");
                        return addrList;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                Log.d(TAG, "lookup err");
            }
        }
        return Dns.SYSTEM.lookup(hostname);
    }

    /** the DNS servers of the setting "dns.resolvers" (comma separated) */
    public static String[] resolverAddrs() {
        return System.getProperty("dns.resolvers", "8.8.8.8,8.8.4.4,1.1.1.1").split(",");
    }

    public void release() {
        // After release, lookup still works but always uses the fallback.
        dnsManager = null;
    }

}
