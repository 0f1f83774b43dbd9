package com.rendara.utils;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.rendara.R;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * The hosts the client talks to, each list with a current entry that moves on when a host fails:
 * API hosts (the built-in ones, or those the server's login data names), data hosts and VOD
 * hosts. Without data or VOD hosts of their own, both are the current API host's origin.
 */
public class HostUtil {
    private static HostUtil ins;
    private final List<String> apiHosts = new ArrayList<>();
    private final List<String> dataHosts = new ArrayList<>();
    private final List<String> vodHosts = new ArrayList<>();
    private int apiIndex;
    private int dataIndex;
    private int vodIndex;
    /** the API hosts are the built-in ones: the server named none */
    private boolean apiHostsNoDataApi = true;

    public static synchronized HostUtil Ins() {
        if (ins == null) {
            ins = new HostUtil();
        }
        return ins;
    }

    /**
     * Takes the built-in hosts (comma separated), the one that last worked first, unless the
     * server has named its own.
     */
    public synchronized void init(Context context, String innerHost) {
        if (!apiHostsNoDataApi) {
            return;
        }
        apiHosts.clear();
        apiIndex = 0;
        String cached = AppAdapter.Ins().getStr(context.getString(R.string.cache_spec_api_hosts));
        if (!TextUtils.isEmpty(cached)) {
            apiHosts.add(cached);
        }
        for (String host : (innerHost == null ? "" : innerHost).split(",")) {
            if (!TextUtils.isEmpty(host.trim()) && !apiHosts.contains(host.trim())) {
                apiHosts.add(host.trim());
            }
        }
    }

    /** Takes the host lists of the login data: {"hosts": {"api": [], "data": [], "vod": []}}. */
    public synchronized void handleServerHosts(Context context, JsonObject data) {
        JsonObject hosts = JsonHelper.getAsObject(data, "hosts");
        if (fill(apiHosts, JsonHelper.getAsArray(hosts, "api"))) {
            apiIndex = 0;
            apiHostsNoDataApi = false;
        }
        if (fill(dataHosts, JsonHelper.getAsArray(hosts, "data"))) {
            dataIndex = 0;
        }
        if (fill(vodHosts, JsonHelper.getAsArray(hosts, "vod"))) {
            vodIndex = 0;
        }
    }

    public synchronized String getCurApiHost() {
        return apiHosts.isEmpty() ? "" : apiHosts.get(apiIndex);
    }

    public synchronized String getCurDataHost() {
        return dataHosts.isEmpty() ? origin(getCurApiHost()) : dataHosts.get(dataIndex);
    }

    public synchronized String getCurVodHost() {
        return vodHosts.isEmpty() ? origin(getCurApiHost()) : vodHosts.get(vodIndex);
    }

    public synchronized int getApiHostNum() {
        return apiHosts.size();
    }

    public synchronized void switchNextApiHost() {
        if (!apiHosts.isEmpty()) apiIndex = (apiIndex + 1) % apiHosts.size();
    }

    public synchronized void switchNextDataHost() {
        if (!dataHosts.isEmpty()) dataIndex = (dataIndex + 1) % dataHosts.size();
    }

    public synchronized boolean getApiHostsNoDataApi() {
        return apiHostsNoDataApi;
    }

    /** makes the host that answered the current API host */
    public synchronized void setHostForCurApi(String host) {
        if (TextUtils.isEmpty(host)) return;
        if (!apiHosts.contains(host)) apiHosts.add(0, host);
        apiIndex = apiHosts.indexOf(host);
    }

    /** moves the data host to the entry paired with the API host */
    public synchronized void syncApiAndDataHost(String apiHost) {
        int index = apiHosts.indexOf(apiHost);
        if (index >= 0 && !dataHosts.isEmpty()) dataIndex = index % dataHosts.size();
    }

    private static boolean fill(List<String> list, JsonArray arr) {
        if (arr == null || arr.size() == 0) return false;
        list.clear();
        for (int i = 0; i < arr.size(); i++) {
            list.add(arr.get(i).getAsString());
        }
        return true;
    }

    private static String origin(String url) {
        try {
            URI uri = URI.create(url);
            return uri.getScheme() + "://" + uri.getRawAuthority();
        } catch (Exception e) {
            return url;
        }
    }
}
