/*
 * Collects callbacks to run at each stage of an animation and installs them on it at build time.
 * Each onX method lazily creates its list, appends to it and returns the builder for chaining.
 * build wraps the four lists in one Animation.Listener that runs every registered Runnable in
 * insertion order, then returns the animation. Subclasses reach the typed animation through
 * getAnimation.
 */
package nl.taltaro.tweevoortwaalf.animation;

import java.util.ArrayList;
import java.util.List;

public class AnimationBuilder<AnimationType extends Animation>
{
    private final AnimationType mAnimation;

    /**
     * Each list stays null until the first Runnable of that kind is added; null means no callback
     * of that kind.
     */
    private List<Runnable> mOnStartRunnables;
    private List<Runnable> mOnEndRunnables;
    private List<Runnable> mOnRepeatRunnables;
    private List<Runnable> mOnCancelRunnables;


    protected AnimationBuilder(AnimationType animation)
    {
        mAnimation = animation;
    }


    /**
     * The return type is the base builder, so in a chain any subclass-specific methods must come
     * before this call.
     */
    public AnimationBuilder onStart(Runnable runnable)
    {
        if (mOnStartRunnables == null)
        {
            mOnStartRunnables = new ArrayList<>();
        }

        mOnStartRunnables.add(runnable);

        return this;
    }


    public AnimationBuilder onEnd(Runnable runnable)
    {
        if (mOnEndRunnables == null)
        {
            mOnEndRunnables = new ArrayList<>();
        }

        mOnEndRunnables.add(runnable);

        return this;
    }


    public AnimationBuilder onRepeat(Runnable runnable)
    {
        if (mOnRepeatRunnables == null)
        {
            mOnRepeatRunnables = new ArrayList<>();
        }

        mOnRepeatRunnables.add(runnable);

        return this;
    }


    public AnimationBuilder onCancel(Runnable runnable)
    {
        if (mOnCancelRunnables == null)
        {
            mOnCancelRunnables = new ArrayList<>();
        }

        mOnCancelRunnables.add(runnable);

        return this;
    }


    public Animation build()
    {
        // If nothing was registered, the animation keeps whatever listener it already had;
        // otherwise this listener replaces it.
        if (mOnStartRunnables != null || mOnEndRunnables != null || mOnRepeatRunnables != null || mOnCancelRunnables != null)
        {
            // The listener reads the fields when each event fires, so Runnables added after build
            // still run, as long as build installed a listener.
            mAnimation.setListener(new Animation.Listener()
            {
                @Override
                public void onAnimationStart(Animation animation)
                {
                    if (mOnStartRunnables != null)
                    {
                        for (Runnable runnable : mOnStartRunnables)
                        {
                            runnable.run();
                        }
                    }
                }


                @Override
                public void onAnimationEnd(Animation animation)
                {
                    if (mOnEndRunnables != null)
                    {
                        for (Runnable runnable : mOnEndRunnables)
                        {
                            runnable.run();
                        }
                    }
                }


                @Override
                public void onAnimationRepeat(Animation animation)
                {
                    if (mOnRepeatRunnables != null)
                    {
                        for (Runnable runnable : mOnRepeatRunnables)
                        {
                            runnable.run();
                        }
                    }
                }


                @Override
                public void onAnimationCancel(Animation animation)
                {
                    if (mOnCancelRunnables != null)
                    {
                        for (Runnable runnable : mOnCancelRunnables)
                        {
                            runnable.run();
                        }
                    }
                }
            });
        }

        return mAnimation;
    }


    /**
     * Gives subclasses the typed animation so their helpers, such as the visibility runnables in
     * ViewAnimation.Builder, can reach it.
     */
    protected AnimationType getAnimation()
    {
        return mAnimation;
    }
}
