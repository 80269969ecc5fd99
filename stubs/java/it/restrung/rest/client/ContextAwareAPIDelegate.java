/*
 * Replacement of the it.restrung REST client library, written from the app's callers alone.
 */
package it.restrung.rest.client;

import android.content.Context;
import android.support.v4.app.Fragment;

import it.restrung.rest.cache.RequestCache;

/**
 * An APIDelegate that keeps the context (an activity, or a fragment's activity) it was made in.
 * The load policy defaults to NEVER and the storage policy to ENABLED.
 */
public abstract class ContextAwareAPIDelegate<T> implements APIDelegate<T> {

    public interface ContextProvider {
        Context getContext();
    }

    private final ContextProvider contextProvider;
    private final Class<T> targetClass;
    private final RequestCache.LoadPolicy loadPolicy;
    private final RequestCache.StoragePolicy storagePolicy;

    public ContextAwareAPIDelegate(Context context, Class<T> targetClass) {
        this(context, targetClass, RequestCache.LoadPolicy.NEVER);
    }

    public ContextAwareAPIDelegate(Context context, Class<T> targetClass, RequestCache.LoadPolicy loadPolicy) {
        this(context, targetClass, loadPolicy, RequestCache.StoragePolicy.ENABLED);
    }

    public ContextAwareAPIDelegate(final Context context, Class<T> targetClass, RequestCache.LoadPolicy loadPolicy, RequestCache.StoragePolicy storagePolicy) {
        this(new ContextProvider() {
            @Override
            public Context getContext() {
                return context;
            }
        }, targetClass, loadPolicy, storagePolicy);
    }

    public ContextAwareAPIDelegate(Fragment fragment, Class<T> targetClass) {
        this(fragment, targetClass, RequestCache.LoadPolicy.NEVER);
    }

    /**
     * Only keeps the fragment: it may not be attached yet, so its activity is read when asked for.
     */
    public ContextAwareAPIDelegate(final Fragment fragment, Class<T> targetClass, RequestCache.LoadPolicy loadPolicy) {
        this(new ContextProvider() {
            @Override
            public Context getContext() {
                return fragment.getActivity();
            }
        }, targetClass, loadPolicy, RequestCache.StoragePolicy.ENABLED);
    }

    private ContextAwareAPIDelegate(ContextProvider contextProvider, Class<T> targetClass, RequestCache.LoadPolicy loadPolicy, RequestCache.StoragePolicy storagePolicy) {
        this.contextProvider = contextProvider;
        this.targetClass = targetClass;
        this.loadPolicy = loadPolicy;
        this.storagePolicy = storagePolicy;
    }

    public ContextProvider getContextProvider() {
        return contextProvider;
    }

    @Override
    public Class<T> getTargetClass() {
        return targetClass;
    }

    @Override
    public RequestCache.LoadPolicy getLoadPolicy() {
        return loadPolicy;
    }

    @Override
    public RequestCache.StoragePolicy getStoragePolicy() {
        return storagePolicy;
    }
}
