/*
 * Runs a caller-supplied background job through the support LoaderManager and hands the result
 * back to the same listener. execute registers this object as the callbacks under its own hash
 * code, and onCreateLoader wraps the listener in a BaseLoaderProcess, whose loadInBackground calls
 * the listener. onLoadFinished then passes the result back along with this BaseLoader. The cancel
 * flag is only stored; the listener's job can read it through the BaseLoader it receives.
 */
package com.dorvivo.ride.android.utils;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import it.restrung.rest.async.loaders.AsynchronousLoader;

public class BaseLoader implements LoaderManager.LoaderCallbacks {

    private Context context;
    private LoaderManager loaderManager;
    private boolean cancel = false;
    private BaseLoaderListener baseLoaderListener;


    public BaseLoader(FragmentActivity context, BaseLoaderListener baseLoaderListener) {
        this.context = context;
        this.loaderManager = context.getSupportLoaderManager();
        this.baseLoaderListener = baseLoaderListener;
    }

    public boolean isCancelled() {
        return cancel;
    }

    public void cancel(boolean cancel) {
        this.cancel = cancel;
    }

    /**
     * A repeated call on the same instance restarts the existing loader, so the new parameters
     * replace the old ones; initLoader would reuse an existing loader and ignore them. An
     * IllegalStateException from the loader manager is printed and swallowed, and then no job
     * runs.
     */
    public void execute(Bundle parameters) {
        cancel = false;
        try {
            // The id comes from this object's hash code, so the same instance finds its earlier
            // loader on later calls.
            Loader loader = loaderManager.getLoader(hashCode());
            if (loader == null) {
                loaderManager.initLoader(hashCode(), parameters, this);
            } else {
                loaderManager.restartLoader(hashCode(), parameters, this);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle bundle) {
        return new BaseLoaderProcess(this, baseLoaderListener, context, bundle);
    }

    @Override
    public void onLoadFinished(Loader loader, Object response) {
        baseLoaderListener.onLoadFinished(this, response);
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    /**
     * Being static, it holds no reference to an outer instance of its own. It keeps the bundle
     * given to onCreateLoader and calls the listener with it and the owning BaseLoader.
     */
    private static class BaseLoaderProcess extends AsynchronousLoader<Object> {

        private Bundle bundle;
        private BaseLoader baseLoader;
        private BaseLoaderListener baseLoaderListener;

        public BaseLoaderProcess(BaseLoader baseLoader, BaseLoaderListener baseLoaderListener, Context context, Bundle bundle) {
            super(context);
            this.bundle = bundle;
            this.baseLoader = baseLoader;
            this.baseLoaderListener = baseLoaderListener;
        }

        @Override
        public Object loadInBackground() {
            return baseLoaderListener.loadInBackground(baseLoader, bundle);
        }
    }

    public interface BaseLoaderListener {
        public Object loadInBackground(BaseLoader baseLoader, Bundle bundle);

        public void onLoadFinished(BaseLoader baseLoader, Object object);
    }
}
