/*
 * Holds the callbacks registered for one enum state: a list run on entering it, a list run on
 * leaving it, and a list per destination run when leaving toward that destination. Each list is
 * created only when its first callback is added. Each hook runs its list in insertion order and
 * does nothing when none were registered. The class only stores and runs callbacks; the order in
 * which transition, exit and enter run is set by whoever calls them.
 */
package nl.taltaro.tweevoortwaalf.statemanager;

import java.util.HashMap;
import java.util.Map;

import nl.obrorex.poetry.core.annotations.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class State<StateName extends Enum<StateName>> {

    private static final Logger sLogger = LoggerFactory.getLogger(State.class);

    private final StateName mStateName;

    /**
     * Keyed by destination state, with one stack per target, created on the first registration for
     * that target.
     */
    private final Map<StateName, RunnableStack> mTransitions = new HashMap<>();

    @Nullable
    private RunnableStack mOnEnterRunnables = null;

    @Nullable
    private RunnableStack mOnExitRunnables = null;


    public State(StateName stateName) {
        mStateName = stateName;
    }

    public void addOnEnterRunnables(Runnable... runnables) {
        if (mOnEnterRunnables == null) {
            mOnEnterRunnables = new RunnableStack();
        }
        mOnEnterRunnables.add(runnables);
    }

    public void addOnExitRunnables(Runnable... runnables) {
        if (mOnExitRunnables == null) {
            mOnExitRunnables = new RunnableStack();
        }
        mOnExitRunnables.add(runnables);
    }

    public void addOnTransitionRunnables(StateName toState, Runnable... runnables) {
        RunnableStack runnableStack = mTransitions.get(toState);
        if (runnableStack == null) {
            runnableStack = new RunnableStack();
            mTransitions.put(toState, runnableStack);
        }

        // Repeated registrations for the same target append to the same stack, so earlier
        // runnables run first.
        runnableStack.add(runnables);
    }

    public void onEnter() {

        // The guard keeps the size from being computed when debug logging is off.
        if (sLogger.isDebugEnabled()) {
            int size = mOnEnterRunnables != null ? mOnEnterRunnables.size() : 0;
            sLogger.debug("onEnter {} ({} runnables}", mStateName, size);
        }

        if (mOnEnterRunnables != null) {
            mOnEnterRunnables.run();
        }
    }

    public void onTransition(StateName toState) {

        // Run transition
        RunnableStack runnableStack = mTransitions.get(toState);


        if (sLogger.isDebugEnabled()) {
            int size = runnableStack != null ? runnableStack.size() : 0;
            sLogger.debug("onTransition {} -> {} ({} runnables}", mStateName, toState, size);
        }

        if (runnableStack != null) {
            runnableStack.run();
        }
    }

    public void onExit() {

        if (sLogger.isDebugEnabled()) {
            int size = mOnExitRunnables != null ? mOnExitRunnables.size() : 0;
            sLogger.debug("onExit {} ({} runnables}", mStateName, size);
        }

        // Run on exit
        if (mOnExitRunnables != null) {
            mOnExitRunnables.run();
        }
    }

}
