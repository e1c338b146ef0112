/*
 * Base for start-and-cancel animations that report their lifecycle to one optional Listener.
 * Subclasses supply start, isStarted and cancel, and reach the listener through getListener, which
 * may return null.
 */
package nl.taltaro.tweevoortwaalf.animation;

public abstract class Animation
{
    private Listener mListener;


    public void setListener(Listener listener)
    {
        mListener = listener;
    }


    protected Listener getListener()
    {
        return mListener;
    }


    /**
     * Wraps start in a Runnable so it can be posted or queued like any other task.
     */
    public Runnable toRunnable()
    {
        return new Runnable()
        {
            @Override
            public void run()
            {
                start();
            }
        };
    }


    public abstract void start();


    public abstract boolean isStarted();


    public abstract void cancel();


    public interface Listener
    {
        void onAnimationStart(Animation animation);


        void onAnimationEnd(Animation animation);


        void onAnimationRepeat(Animation animation);


        void onAnimationCancel(Animation animation);
    }
}
