package nl.obrorex.poetry.core.concurrent.callbacks;

import android.os.Handler;
import android.os.Looper;

import nl.obrorex.poetry.core.concurrent.Callback;

/**
 * Hands the outcome on to the main thread, whatever thread reports it.
 */
public abstract class UiThreadCallback<T> implements Callback<T> {
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public final void onSuccess(final T result) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                onSuccessUiThread(result);
            }
        });
    }

    @Override
    public final void onFailure(final Throwable caught) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                onFailureUiThread(caught);
            }
        });
    }

    protected abstract void onSuccessUiThread(T result);

    protected abstract void onFailureUiThread(Throwable caught);
}
