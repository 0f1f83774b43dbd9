/*
 * Ties image requests to a lifecycle. The as, asBitmap, asDrawable and load methods hand out
 * RequestBuilders bound to this manager, and track records each target and starts its request.
 * Lifecycle callbacks then pause, resume or tear down everything tracked. The constructor
 * registers the manager with the lifecycle, posting to the UI thread when built on a background
 * thread; it also hooks a connectivity monitor that restarts requests on reconnect and registers
 * with Glide, and onDestroy undoes each of these. The connectivity callback takes the manager's
 * own lock, the same one most methods synchronize on.
 */
package com.bumptech.glide;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.ConnectivityMonitor;
import com.bumptech.glide.manager.ConnectivityMonitorFactory;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.LifecycleListener;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.manager.RequestTracker;
import com.bumptech.glide.manager.TargetTracker;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.util.Util;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RequestManager implements ComponentCallbacks2, LifecycleListener {
    /**
     * Shared static options, locked because every builder from every manager applies the same
     * instance; asBitmap uses the bitmap one to make results decode to Bitmap.
     */
    private static final RequestOptions DECODE_TYPE_BITMAP = RequestOptions.decodeTypeOf(Bitmap.class).lock();
    private static final RequestOptions DECODE_TYPE_GIF = RequestOptions.decodeTypeOf(GifDrawable.class).lock();
    /**
     * Caches only the fetched source data on disk, loads at low priority and bypasses the memory
     * cache.
     */
    private static final RequestOptions DOWNLOAD_ONLY_OPTIONS =
            RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.DATA).priority(Priority.LOW).skipMemoryCache(true);
    protected final Context appContext;
    protected final Glide glide;
    final Lifecycle lifecycle;
    private final ConnectivityMonitor connectivityMonitor;
    /**
     * Deferred registration used when the constructor runs off the UI thread; onDestroy removes it
     * from the UI queue so a post that has not run yet cannot register a destroyed manager.
     */
    private final Runnable addSelfToLifecycle = new Runnable() {
        @Override
        public void run() {
            lifecycle.addListener(RequestManager.this);
        }
    };
    private final RequestTracker requestTracker;
    private final RequestManagerTreeNode treeNode;
    private final TargetTracker targetTracker = new TargetTracker();
    /**
     * Copied from Glide's defaults at construction; the copy-on-write list can be iterated while
     * listeners are added or removed without a ConcurrentModificationException.
     */
    private final CopyOnWriteArrayList<RequestListener<Object>> defaultRequestListeners;
    private RequestOptions requestOptions;
    private boolean isTrimMemoryEnabled;

    public RequestManager(Glide glide, Lifecycle lifecycle,
                          RequestManagerTreeNode treeNode, Context context) {
        this(glide, lifecycle, treeNode, new RequestTracker(), glide.getConnectivityMonitorFactory(), context);
    }

    /**
     * Clears a target whose request may belong to another manager. untrack returns true when there
     * is no request or this manager removed it. Otherwise glide.removeFromManagers is tried, and
     * only if that also reports failure is the request detached from the target and cleared here.
     */
    private void clearRequest(Target<?> target) {
        boolean removed = untrack(target);
        Request request = target.getRequest();
        if (!removed && !glide.removeFromManagers(target) && request != null) {
            target.setRequest(null);
            request.clear();
        }
    }

    public <ResourceType> RequestBuilder<ResourceType> as(
            Class<ResourceType> resourceClass) {
        return new RequestBuilder<>(glide, this, resourceClass, appContext);
    }

    public RequestBuilder<Bitmap> asBitmap() {
        return as(Bitmap.class).apply(DECODE_TYPE_BITMAP);
    }

    public RequestBuilder<Drawable> asDrawable() {
        return as(Drawable.class);
    }

    public RequestBuilder<Drawable> load(String string) {
        return asDrawable().load(string);
    }

    /**
     * Null targets are ignored, so callers can clear without checking first.
     */
    public void clear(final Target<?> target) {
        if (target == null) {
            return;
        }
        clearRequest(target);
    }

    /**
     * Returns the live list rather than a copy.
     */
    List<RequestListener<Object>> getRequestListeners() {
        return defaultRequestListeners;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onTrimMemory(int level) {
        // Pauses only at exactly TRIM_MEMORY_MODERATE and only when isTrimMemoryEnabled is set;
        // every other level leaves requests running.
        if (level == ComponentCallbacks2.TRIM_MEMORY_MODERATE && isTrimMemoryEnabled) {
            pauseAllRequestsRecursive();
        }
    }

    @Override
    public void onLowMemory() {
    }

    public synchronized void pauseAllRequests() {
        requestTracker.pauseAllRequests();
    }

    /**
     * Pauses this manager first, then calls the non-recursive pauseAllRequests on each manager the
     * tree node lists as a descendant.
     */
    public synchronized void pauseAllRequestsRecursive() {
        pauseAllRequests();
        for (RequestManager requestManager : treeNode.getDescendants()) {
            requestManager.pauseAllRequests();
        }
    }

    public synchronized void pauseRequests() {
        requestTracker.pauseRequests();
    }

    public synchronized void resumeRequests() {
        requestTracker.resumeRequests();
    }

    @Override
    public synchronized void onStart() {
        resumeRequests();
        targetTracker.onStart();
    }

    @Override
    public synchronized void onStop() {
        pauseRequests();
        targetTracker.onStop();
    }

    @Override
    public synchronized void onDestroy() {
        // Targets hear of destruction first, then each is cleared and the tracker emptied.
        // Remaining requests are cleared, both listeners leave the lifecycle, any pending
        // addSelfToLifecycle post is cancelled and Glide unregisters this manager.
        targetTracker.onDestroy();
        for (Target<?> target : targetTracker.getAll()) {
            clear(target);
        }
        targetTracker.clear();
        requestTracker.clearRequests();
        lifecycle.removeListener(this);
        lifecycle.removeListener(connectivityMonitor);
        Util.removeCallbacksOnUiThread(addSelfToLifecycle);
        glide.unregisterRequestManager(this);
    }

    protected synchronized void setRequestOptions(
            RequestOptions requestOptions) {
        // Stores a copy, so later changes to the caller's options object do not alter this
        // manager's defaults.
        this.requestOptions = requestOptions.clone().autoClone();
    }

    synchronized RequestOptions getDefaultRequestOptions() {
        return requestOptions;
    }

    <T> TransitionOptions<?, T> getTransitionOptions(Class<T> transcodeClass) {
        return glide.getGlideContext().getDefaultTransitionOptions(transcodeClass);
    }

    /**
     * The target is recorded before its request runs, so later lifecycle events reach both the
     * target and the request.
     */
    synchronized void track(Target<?> target, Request request) {
        targetTracker.track(target);
        requestTracker.runRequest(request);
    }

    /**
     * Returns true when the target has no request, or when the request tracker cleared and removed
     * it, in which case the target is untracked and its request detached. False means this tracker
     * did not remove the request, and the target stays tracked.
     */
    synchronized boolean untrack(Target<?> target) {
        Request request = target.getRequest();
        if (request == null) {
            return true;
        }
        if (requestTracker.clearAndRemove(request)) {
            targetTracker.untrack(target);
            target.setRequest(null);
            return true;
        }
        return false;
    }

    @Override
    public synchronized String toString() {
        return super.toString() + "{tracker=" + requestTracker + ", treeNode=" + treeNode + "}";
    }

    RequestManager(
            Glide glide,
            Lifecycle lifecycle,
            RequestManagerTreeNode treeNode,
            RequestTracker requestTracker,
            ConnectivityMonitorFactory factory,
            Context context) {
        this.glide = glide;
        this.lifecycle = lifecycle;
        this.treeNode = treeNode;
        this.requestTracker = requestTracker;
        this.appContext = context;
        // Built with the application context and a listener that restarts this manager's requests
        // when connectivity returns.
        connectivityMonitor =
                factory.build(
                        context.getApplicationContext(),
                        new ConnectivityListener(requestTracker));
        // Lifecycle registration of the manager must happen on the UI thread, so off it the add is
        // posted; the connectivity monitor is added directly either way.
        if (Util.isOnBackgroundThread()) {
            Util.postOnUiThread(addSelfToLifecycle);
        } else {
            lifecycle.addListener(this);
        }
        lifecycle.addListener(connectivityMonitor);
        defaultRequestListeners =
                new CopyOnWriteArrayList<>(glide.getGlideContext().getDefaultRequestListeners());
        // Goes through setRequestOptions so the stored defaults are a copy of Glide's rather than
        // the shared instance.
        setRequestOptions(glide.getGlideContext().getDefaultRequestOptions());
        glide.registerRequestManager(this);
    }

    private class ConnectivityListener implements ConnectivityMonitor.ConnectivityListener {
        private final RequestTracker requestTracker;

        ConnectivityListener(RequestTracker requestTracker) {
            this.requestTracker = requestTracker;
        }

        @Override
        public void onConnectivityChanged(boolean isConnected) {
            // Only reconnection triggers work; losing the connection leaves requests as they are.
            // The restart holds the manager's lock, which the synchronized manager methods that
            // call requestTracker also hold.
            if (isConnected) {
                synchronized (RequestManager.this) {
                    requestTracker.restartRequests();
                }
            }
        }
    }
}
