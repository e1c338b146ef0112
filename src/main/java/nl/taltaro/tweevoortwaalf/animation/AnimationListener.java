/*
 * Declares the same four lifecycle callbacks as Animation.Listener, each given the Animation
 * concerned.
 */
package nl.taltaro.tweevoortwaalf.animation;

public interface AnimationListener
{
    void onAnimationStart(Animation animation);


    void onAnimationEnd(Animation animation);


    void onAnimationRepeat(Animation animation);


    void onAnimationCancel(Animation animation);
}
