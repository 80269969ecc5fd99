/*
 * Replacement of the it.restrung REST client library, written from the app's callers alone.
 */
package it.restrung.rest.async.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

/**
 * A support AsyncTaskLoader that starts its load when it is started and keeps its result, so a
 * restart delivers the kept result instead of loading again.
 */
public abstract class AsynchronousLoader<T> extends AsyncTaskLoader<T> {

    private T result;

    public AsynchronousLoader(Context context) {
        super(context);
    }

    @Override
    protected void onStartLoading() {
        if (result != null) {
            deliverResult(result);
        }
        if (takeContentChanged() || result == null) {
            forceLoad();
        }
    }

    @Override
    public void deliverResult(T data) {
        result = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        result = null;
    }
}
