/*
 * Adapts a platform view Animation to the Animation base. start runs it on the view, and a
 * platform listener set in the constructor tracks a STARTED/STOPPED state and forwards start, end
 * and repeat to this object's listener. cancel clears the view's animation and reports a cancel
 * itself, since the platform listener has no cancel callback. The static builders return a Builder
 * that can add visibility changes at start or end.
 */
package nl.taltaro.tweevoortwaalf.animation.animations;

import android.view.View;
import android.view.animation.AnimationUtils;

import nl.taltaro.tweevoortwaalf.animation.Animation;
import nl.taltaro.tweevoortwaalf.animation.AnimationBuilder;

public class ViewAnimation extends Animation
{
    private final View mView;
    private final android.view.animation.Animation mAnimation;

    /**
     * Changed only by the platform start and end callbacks and by cancel; repeats leave it
     * STARTED.
     */
    private State mState = State.STOPPED;


    public ViewAnimation(View view, android.view.animation.Animation animation)
    {
        mView = view;
        mAnimation = animation;

        // Registering here takes the platform animation's single listener slot, and each callback
        // updates state before this object's listener is notified.
        mAnimation.setAnimationListener(new android.view.animation.Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(android.view.animation.Animation animation)
            {
                mState = State.STARTED;

                if (getListener() != null)
                {
                    getListener().onAnimationStart(ViewAnimation.this);
                }
            }


            @Override
            public void onAnimationEnd(android.view.animation.Animation animation)
            {
                mState = State.STOPPED;

                if (getListener() != null)
                {
                    getListener().onAnimationEnd(ViewAnimation.this);
                }
            }


            @Override
            public void onAnimationRepeat(android.view.animation.Animation animation)
            {
                if (getListener() != null)
                {
                    getListener().onAnimationRepeat(ViewAnimation.this);
                }
            }
        });
    }


    public ViewAnimation(View view, int animationResId)
    {
        // Loads the animation resource with the view's own context.
        this(view, AnimationUtils.loadAnimation(view.getContext(), animationResId));
    }


    public View getView()
    {
        return mView;
    }


    @Override
    public void start()
    {
        // State is not changed here; isStarted turns true only once the platform calls
        // onAnimationStart.
        mView.startAnimation(mAnimation);
    }


    @Override
    public boolean isStarted()
    {
        return State.STARTED.equals(mState);
    }


    @Override
    public void cancel()
    {
        mView.clearAnimation();

        // The state is set to STOPPED and the listener notified after clearing, so a listener sees
        // the stopped state in onAnimationCancel.
        mState = State.STOPPED;

        if (getListener() != null)
        {
            getListener().onAnimationCancel(this);
        }
    }


    public static Builder builder(View view, android.view.animation.Animation animation)
    {
        ViewAnimation viewAnimation = new ViewAnimation(view, animation);
        return new Builder(viewAnimation);
    }


    public static Builder builder(View view, int animationResId)
    {
        ViewAnimation viewAnimation = new ViewAnimation(view, animationResId);
        return new Builder(viewAnimation);
    }


    public static class Builder extends AnimationBuilder<ViewAnimation>
    {
        protected Builder(ViewAnimation animation)
        {
            super(animation);
        }


        /**
         * Passing View.VISIBLE, for example, makes a hidden view appear as the animation starts;
         * this runs alongside any other start Runnables in order of registration.
         */
        public Builder onStartVisibility(final int visibility)
        {
            onStart(new Runnable()
            {
                @Override
                public void run()
                {
                    getAnimation().getView().setVisibility(visibility);
                }
            });
            return this;
        }


        public Builder onEndVisibility(final int visibility)
        {
            onEnd(new Runnable()
            {
                @Override
                public void run()
                {
                    getAnimation().getView().setVisibility(visibility);
                }
            });
            return this;
        }
    }


    private enum State
    {
        STOPPED, STARTED
    }
}
