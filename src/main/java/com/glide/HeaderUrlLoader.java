/*
 * Serves as Glide's loader for every GlideUrl: each request becomes LoadData keyed by the URL,
 * whose fetcher is built from the call factory, the URL and the header map. The nested factory
 * passes the same call factory and map to each loader it builds, so all those loaders share one
 * map.
 */
package com.glide;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.InputStream;
import java.util.Map;

import okhttp3.Call;

/**
 * Model loader that fetches URLs with the given request factory and headers.
 */
public class HeaderUrlLoader implements ModelLoader<GlideUrl, InputStream> {

    private final Call.Factory requestFactory;
    /**
     * Kept as the caller's own map rather than a copy.
     */
    private Map<String, String> headers;

    @SuppressWarnings("WeakerAccess")
    public HeaderUrlLoader(@NonNull Call.Factory requestFactory, @NonNull Map<String, String> headers) {
        this.requestFactory = requestFactory;
        this.headers = headers;
    }

    @Override
    public LoadData<InputStream> buildLoadData(@NonNull GlideUrl model, int width, int height, @NonNull Options options) {
        // The GlideUrl itself serves as the source key of the LoadData.
        return new LoadData<>(model, new y1.a_2(requestFactory, model, headers));
    }

    @Override
    public boolean handles(@NonNull GlideUrl model) {
        // Claims every GlideUrl, whatever its scheme or host.
        return true;
    }

    /**
     * The factory for {@link HeaderUrlLoader}s.
     */
    @SuppressWarnings("WeakerAccess")
    public static class HeaderUrlLoaderFactory implements ModelLoaderFactory<GlideUrl, InputStream> {
        private final Call.Factory requestFactory;
        private Map<String, String> headers;

        public HeaderUrlLoaderFactory(@NonNull Call.Factory requestFactory, @NonNull Map<String, String> headers) {
            this.requestFactory = requestFactory;
            this.headers = headers;
        }

        /**
         * Nothing to release here; the call factory and map were passed in from outside.
         */
        @Override
        public void teardown() {
            // Do nothing.
        }

        @NonNull
        @Override
        public ModelLoader<GlideUrl, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
            return new HeaderUrlLoader(requestFactory, headers);
        }
    }
}
