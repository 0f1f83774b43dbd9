package com.glide;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.rendara.client.LinkClient;
import com.rendara.listeners.OnSimpleActListener;

import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import v0.g_2;

import x6.v_2;

/**
 * Glide Module
 */
public final class MGlideModule extends c1.a_2 {

    private static final String TAG = MGlideModule.class.getSimpleName();
    private static LinkClient provider;
    private static Context appContext;
    private static boolean innerHeadersEnabled;
    private static v_2 httpClient = new v_2.b_2()
            .b(10000, TimeUnit.MILLISECONDS)
            .e(10000, TimeUnit.MILLISECONDS)
            .h(10000, TimeUnit.MILLISECONDS)
            .f(false)
            .a();
    private static ArrayMap<String, String> innerHeaders = new ArrayMap<>();

    /**
     * attach context and client
     *
     * @param context  Context
     * @param provider LinkClient
     */
    public static void attach(Context context, LinkClient provider) {
        MGlideModule.provider = provider;
        // Only the application context is kept, so a short-lived Activity passed in is not held by
        // this static field. A null context is stored as null.
        MGlideModule.appContext = context == null ? null : context.getApplicationContext();
        if (provider != null) {
            // A new listener is created on every call. Each token event re-fetches the headers
            // through refreshHeaders.
            provider.addActListener(new TokenActListener());
        }
    }

    public static void release() {
        provider = null;
        appContext = null;
        // After release, refreshHeaders returns early. attach does not recreate this map or the
        // client, so headers stay frozen from then on.
        innerHeaders = null;
        httpClient = null;
    }

    /**
     * whether or not use inner headers
     *
     * @param enable boolean
     */
    public synchronized static void setInnerHeadersEnabled(boolean enable) {
        innerHeadersEnabled = enable;
        // The new flag takes effect at once. This does nothing until attach has supplied both a
        // context and a provider.
        refreshHeaders();
    }

    /**
     * refresh inner headers
     */
    public static synchronized void refreshHeaders() {
        if (appContext == null || provider == null || innerHeaders == null) {
            return;
        }
        Map<String, String> headers = provider.reqInnerHeaders(appContext, innerHeadersEnabled);
        if (headers != null) {
            // This refills the same map instance handed to the loader factory, so loaders see
            // the update without being registered again. Keys missing from the new result are
            // dropped.
            innerHeaders.clear();
            innerHeaders.putAll(headers);
        }
    }

    /**
     * Registers a loader that adds the inner headers to image requests.
     * Call attach once and then setInnerHeadersEnabled, e.g.:
     * MGlideModule.attach(..)//just once.
     * MGlideModule.setInnerHeadersEnabled(true)
     *
     * @param context  Context
     * @param glide    Glide
     * @param registry Registry
     */
    @Override
    public void a(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        Log.d(TAG, "registerComponents");
        // The factory keeps this map by reference, not a copy. Later refreshes therefore reach
        // image requests.
        registry.r(g_2.class, InputStream.class, new HeaderUrlLoader.HeaderUrlLoaderFactory(httpClient, innerHeaders));
    }


    private static class TokenActListener extends OnSimpleActListener {

        @Override
        public void onToken() {
            Log.d(TAG, "onToken");
            refreshHeaders();
        }
    }

}
