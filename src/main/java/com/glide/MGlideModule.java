package com.glide;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;
import com.rendara.client.LinkClient;
import com.rendara.listeners.OnSimpleActListener;

import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Glide Module
 */
public final class MGlideModule extends AppGlideModule {

    private static final String TAG = MGlideModule.class.getSimpleName();
    private static LinkClient provider;
    private static Context appContext;
    private static boolean innerHeadersEnabled;
    private static OkHttpClient httpClient = new OkHttpClient.Builder()
            .connectTimeout(10000, TimeUnit.MILLISECONDS)
            .readTimeout(10000, TimeUnit.MILLISECONDS)
            .writeTimeout(10000, TimeUnit.MILLISECONDS)
            .retryOnConnectionFailure(false)
            .build();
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
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        Log.d(TAG, "registerComponents");
        // The factory keeps this map by reference, not a copy. Later refreshes therefore reach
        // image requests.
        registry.replace(GlideUrl.class, InputStream.class, new HeaderUrlLoader.HeaderUrlLoaderFactory(httpClient, innerHeaders));
    }


    private static class TokenActListener extends OnSimpleActListener {

        @Override
        public void onToken() {
            Log.d(TAG, "onToken");
            refreshHeaders();
        }
    }

}
