package com.glide;

import androidx.annotation.NonNull;

import java.io.InputStream;
import java.util.Map;

import p0.h_2;

import v0.g_2;
import v0.n_2;
import v0.o;
import v0.r_2;

import x6.d_2;

/**
 * Model loader that fetches URLs with the given request factory and headers.
 */
public class HeaderUrlLoader implements n_2<g_2, InputStream> {

    private final d_2.a_2 requestFactory;
    /**
     * This is the caller's map, not a copy, so header changes made after construction show up in
     * later fetches.
     */
    private Map<String, String> headers;

    @SuppressWarnings("WeakerAccess")
    public HeaderUrlLoader(@NonNull d_2.a_2 requestFactory, @NonNull Map<String, String> headers) {
        this.requestFactory = requestFactory;
        this.headers = headers;
    }

    @Override
    public a_2<InputStream> a(@NonNull g_2 model, int width, int height, @NonNull h_2 options) {
        return new a_2<>(model, new y1.a_2(requestFactory, model, headers));
    }

    @Override
    public boolean b(@NonNull g_2 model) {
        // Every model of this type is accepted, so this loader handles all such requests.
        return true;
    }

    /**
     * The factory for {@link HeaderUrlLoader}s.
     */
    @SuppressWarnings("WeakerAccess")
    public static class HeaderUrlLoaderFactory implements o<g_2, InputStream> {
        private final d_2.a_2 requestFactory;
        private Map<String, String> headers;

        public HeaderUrlLoaderFactory(@NonNull d_2.a_2 requestFactory, @NonNull Map<String, String> headers) {
            this.requestFactory = requestFactory;
            this.headers = headers;
        }

        @Override
        public void a() {
            // Do nothing.
        }

        @NonNull
        @Override
        public n_2<g_2, InputStream> c(@NonNull r_2 multiFactory) {
            // Each loader gets the factory's request factory and the same shared header map.
            return new HeaderUrlLoader(requestFactory, headers);
        }
    }
}
