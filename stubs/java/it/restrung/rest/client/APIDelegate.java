/*
 * Replacement of the it.restrung REST client library, written from the app's callers alone.
 */
package it.restrung.rest.client;

import it.restrung.rest.cache.RequestCache;

/**
 * Receives the result of one call on the main thread, and tells RestClient what to build the
 * result as and how the call may use the request cache.
 */
public interface APIDelegate<T> {

    void onResults(T results);

    /**
     * The error's message is never null.
     */
    void onError(Throwable e);

    Class<T> getTargetClass();

    RequestCache.LoadPolicy getLoadPolicy();

    RequestCache.StoragePolicy getStoragePolicy();
}
