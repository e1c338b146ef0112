/*
 * Runs a state machine over an enum. Callbacks are registered per state or per from-to pair
 * through chained calls, then start picks the first state and transition moves between states. A
 * State is created lazily in the map the first time any method names it, so no state needs
 * declaring beforehand. On each real change, the old state's transition runnables for the target
 * run first, then its exit runnables, then the new state's enter runnables, then every
 * state-changed runnable. A transition to the current state does nothing.
 */
package nl.taltaro.tweevoortwaalf.statemanager;

import java.util.HashMap;
import java.util.Map;

import nl.obrorex.poetry.core.annotations.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StateManager<StateName extends Enum<StateName>> {


    private static final Logger sLogger = LoggerFactory.getLogger(StateManager.class);

    private final Map<StateName, State<StateName>> mStateMap = new HashMap<>();

    @Nullable
    private RunnableStack mOnStateChangedRunnableStack = null;

    /**
     * Null until the first transition; start relies on that to refuse a second call.
     */
    private StateName mCurrentStateName = null;

    public StateManager<StateName> onEnter(StateName stateName, Runnable... runnables) {
        final State<StateName> state = getState(stateName);
        state.addOnEnterRunnables(runnables);
        return this;
    }

    public StateManager<StateName> onExit(StateName stateName, Runnable... runnables) {
        final State<StateName> state = getState(stateName);
        state.addOnExitRunnables(runnables);
        return this;
    }

    public StateManager<StateName> onTransition(StateName fromStateName, StateName toStateName, Runnable... runnables) {
        final State<StateName> fromState = getState(fromStateName);
        fromState.addOnTransitionRunnables(toStateName, runnables);
        return this;
    }

    public StateManager<StateName> onStateChanged(Runnable... runnables) {
        if (mOnStateChangedRunnableStack == null) {
            mOnStateChangedRunnableStack = new RunnableStack();
        }
        mOnStateChangedRunnableStack.add(runnables);
        return this;
    }

    public void start(StateName startStateName) throws IllegalStateException {
        // This only guards start: calling transition first also sets the current state, after
        // which start throws.
        if (mCurrentStateName != null) {
            throw new IllegalStateException("cannot start StateManager twice");
        }
        if (sLogger.isDebugEnabled()) {
            sLogger.debug("start {}", startStateName);
        }

        transition(startStateName);
    }

    public void transition(StateName toStateName) throws IllegalStateException {

        // toStateName must not be null, since equals is called on it. Against a null current state
        // the comparison is false, so the first transition always runs.
        if (toStateName.equals(mCurrentStateName)) {
            sLogger.debug("ignoring transition to self ({})", toStateName);
        }
        else {

            if (sLogger.isDebugEnabled()) {
                String fromStateName = mCurrentStateName != null ? mCurrentStateName.toString() : "[none]";
                sLogger.debug("transition {} -> {}", fromStateName, toStateName);
            }

            // Handle transition for current state (if any)
            if (mCurrentStateName != null) {
                // getState creates an empty State when the one being left has no callbacks, so
                // nothing runs for it.
                final State<StateName> fromState = getState(mCurrentStateName);
                fromState.onTransition(toStateName);
                fromState.onExit();
            }

            // Set before onEnter, so an enter runnable that transitions again starts from the
            // new state and its target stays the current state.
            mCurrentStateName = toStateName;

            // Run on enter
            final State<StateName> toState = getState(toStateName);
            toState.onEnter();

            // These run after onEnter, so they see the new state through getState().
            if (mOnStateChangedRunnableStack != null) {
                mOnStateChangedRunnableStack.run();
            }

            if (sLogger.isDebugEnabled()) {
                int size = mOnStateChangedRunnableStack != null ? mOnStateChangedRunnableStack.size() : 0;
                sLogger.debug("onStateChanged runnables: {}", size);
            }
        }
    }

    private State<StateName> getState(StateName stateType) {
        State<StateName> state = mStateMap.get(stateType);
        if (state == null) {
            state = new State<>(stateType);
            mStateMap.put(stateType, state);
        }

        return state;
    }

    /**
     * A public overload that returns the current state name, unlike the private lookup of the same
     * name, which returns a State object.
     */
    public StateName getState() {
        return mCurrentStateName;
    }

}
