/*
 * Resolves a host name through dnsManager, which is built once from three fixed resolver addresses
 * plus one resolver created from the Context. Each address string it returns is turned into
 * InetAddress objects. Whenever dnsManager is null, returns no strings or fails with an
 * IOException, the lookup falls back to s_2.a.
 */
package com.rendara.utils;

import a5.f_2;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import z4.b_2;
import z4.d_2;

import z6.s_2;

public class MHttpDns implements s_2 {
    private static final String TAG = MHttpDns.class.getSimpleName();

    private b_2 dnsManager;

    public MHttpDns(Context ctx) {
        try {
            d_2[] resolverList = new d_2[]{
                new f_2(InetAddress.getByName("8.8.8.8")),
                new f_2(InetAddress.getByName("8.8.4.4")),
                new f_2(InetAddress.getByName("1.1.1.1")),
                a5.a_2.a(ctx)
            };
            dnsManager = new b_2(com.qiniu.android.dns.a_2.d, resolverList);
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
                String[] ipArray = dnsManager.c(hostname);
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
        return s_2.a.lookup(hostname);
    }

    public void release() {
        // After release, lookup still works but always uses the fallback.
        dnsManager = null;
    }

}
