package nl.obrorex.poetry.core.concurrent;

/**
 * Receives the outcome of an asynchronous operation: exactly one of the two methods is called.
 */
public interface Callback<T> {
    void onSuccess(T result);

    void onFailure(Throwable caught);
}
