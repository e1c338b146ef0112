/*
 * Lazily created single instance of NpoComScoreService, built with the application context and its
 * inject hook run once. Both sendEvent overloads queue the parent implementation on
 * BackgroundExecutor and return at once. The prid-based StreamSense builders reach the StreamSense
 * overload here once their lookup finishes. Throwables from the background work go to the default
 * uncaught exception handler.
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

public final class NpoComScoreService_
    extends NpoComScoreService
{

    /**
     * Separate from ComScoreService_'s instance, so both singletons can exist at once and each
     * runs its own comScore initialisation.
     */
    private static NpoComScoreService_ instance_;

    private Context context_;

    private NpoComScoreService_(Context context) {
        context_= context;
    }

    /**
     * Stores the application context, so the instance outlives any activity that asks for it.
     */
    public static NpoComScoreService_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new NpoComScoreService_(context.getApplicationContext());
            // init_ runs while the notifier is cleared; the previous notifier is put back
            // afterwards.
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        mRootContext = context_;
        // Runs after mRootContext is set, because the hook reads it.
        onAfterInject();
    }

    @Override
    public void sendEvent(final ComScoreConfiguration configuration, final StreamSenseEventType type, final long position, final Map<String, String> labels, @Nullable final VariableProvider variableProvider) {
        // Queued rather than run directly, so a call from the main thread, such as the lookup
        // builder's onPostExecute, does not wait on the synchronized send.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    NpoComScoreService_.super.sendEvent(configuration, type, position, labels, variableProvider);
                } catch (Throwable e) {
                    // Reports failures such as a missing publisher secret through the default
                    // uncaught exception handler.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    @Override
    public void sendEvent(final ComScoreConfiguration configuration, final ComScoreEventType type, final String name, final Map<String, String> labels, @Nullable final VariableProvider variableProvider) {
        // Page events take the same route: queue the parent's method and return.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    NpoComScoreService_.super.sendEvent(configuration, type, name, labels, variableProvider);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

}
