/*
 * A list of Runnables that is itself a Runnable, running its entries in insertion order, so the
 * first one added runs first.
 */
package nl.taltaro.tweevoortwaalf.statemanager;

import java.util.ArrayList;

public class RunnableStack
    extends ArrayList<Runnable>
    implements Runnable
{
    
    public void add(Runnable... runnables) {
        for (Runnable runnable : runnables) {
            add(runnable);
        }
    }

    @Override
    public void run() {
        for (Runnable runnable : this) {
            runnable.run();
        }
    }

}
