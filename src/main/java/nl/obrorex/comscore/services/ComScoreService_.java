/*
 * Subclass of ComScoreService that holds one lazily created instance and runs both sendEvent
 * overloads off the calling thread. getInstance_ builds the instance from the application context
 * and runs the inject hook once. Each sendEvent override queues a task on BackgroundExecutor and
 * returns at once. The task calls the parent's synchronized method and passes any throwable to the
 * default uncaught exception handler.
 */
package nl.obrorex.comscore.services;

import android.content.Context;

import com.comscore.streaming.StreamSenseEventType;

import java.util.Map;

import nl.obrorex.comscore.annotations.Nullable;
import nl.obrorex.comscore.data.ComScoreConfiguration;
import nl.obrorex.comscore.event.ComScoreEventType;
import nl.obrorex.comscore.scripting.VariableProvider;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ComScoreService_
    extends ComScoreService
{

    /**
     * The shared instance, created on the first getInstance_ call and then returned every time.
     */
    private static ComScoreService_ instance_;

    private Context context_;

    private ComScoreService_(Context context) {
        context_= context;
    }

    /**
     * Keeps the application context rather than the one passed in, so the singleton does not hold
     * on to the caller's context.
     */
    public static ComScoreService_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current notifier is cleared while the instance is built and then restored, so
            // building the instance leaves it as it was.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new ComScoreService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    /**
     * mRootContext must be set before onAfterInject, which reads it to initialise comScore.
     */
    private void init_() {
        mRootContext = context_;
        onAfterInject();
    }

    @Override
    public void sendEvent(final ComScoreConfiguration configuration, final StreamSenseEventType type, final long position, final Map<String, String> labels, @Nullable final VariableProvider variableProvider) {
        // The task captures the final parameters; the labels map is read only when the task runs,
        // so changes made to it before then are included.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    ComScoreService_.super.sendEvent(configuration, type, position, labels, variableProvider);
                } catch (Throwable e) {
                    // Any throwable, including the RuntimeException from configuration validation,
                    // goes to the default uncaught exception handler instead of ending silently on
                    // the executor thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    @Override
    public void sendEvent(final ComScoreConfiguration configuration, final ComScoreEventType type, final String name, final Map<String, String> labels, @Nullable final VariableProvider variableProvider) {
        // Same hand-off for page events: queue the parent's sendEvent and return without waiting.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    ComScoreService_.super.sendEvent(configuration, type, name, labels, variableProvider);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

}
