package nl.obrorex.poetry.core.concurrent.callbacks;

import nl.obrorex.poetry.core.concurrent.Callback;

/**
 * A callback that only cares about success; failures are ignored.
 */
public abstract class SuccessCallback<T> implements Callback<T> {
    @Override
    public void onFailure(Throwable caught) {
    }
}
