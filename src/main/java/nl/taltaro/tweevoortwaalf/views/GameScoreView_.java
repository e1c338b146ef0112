/*
 * Subclass of GameScoreView that supplies the injected services and child views through the
 * AndroidAnnotations notifier. Each constructor runs init_, which registers this instance with its
 * own notifier and fetches the LoginService and RemoteConfigurationService instances, then
 * restores the previous notifier. The first onFinishInflate inflates view_game_score into this
 * view and fires the notifier, which binds the text view and the bar. The static build methods
 * call onFinishInflate themselves, for code that creates the view without XML.
 */
package nl.taltaro.tweevoortwaalf.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import nl.taltaro.tweevoortwaalf.R;
import nl.taltaro.tweevoortwaalf.data.services.RemoteConfigurationService_;
import nl.taltaro.tweevoortwaalf.services.security.LoginService_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GameScoreView_ extends GameScoreView
    implements HasViews, OnViewChangedListener
{
    /**
     * Keeps the layout from being inflated twice when both build and the framework call
     * onFinishInflate.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public GameScoreView_(Context context)
    {
        super(context);
        init_();
    }

    public GameScoreView_(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init_();
    }

    public GameScoreView_(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public GameScoreView_(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        init_();
    }

    /**
     * The explicit onFinishInflate call is what adds the layout here, since no XML inflater is
     * involved.
     */
    public static GameScoreView build(Context context)
    {
        GameScoreView_ instance_ = new GameScoreView_(context);
        instance_.onFinishInflate();
        return instance_;
    }

    @Override
    public void onFinishInflate()
    {
        if (!alreadyInflated_)
        {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_game_score, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // The superclass hook runs only after the child fields are bound.
        super.onFinishInflate();
    }

    /**
     * The services must be set before the view is attached, because GameScoreView's update reads
     * mLoginService on its first tick. The previous notifier is restored so construction of other
     * views is not affected.
     */
    private void init_()
    {
        OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mLoginService = LoginService_.getInstance_(getContext());
        mRemoteConfigurationService = RemoteConfigurationService_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    }

    public static GameScoreView build(Context context, AttributeSet attrs)
    {
        GameScoreView_ instance_ = new GameScoreView_(context, attrs);
        instance_.onFinishInflate();
        return instance_;
    }

    public static GameScoreView build(Context context, AttributeSet attrs, int defStyleAttr)
    {
        GameScoreView_ instance_ = new GameScoreView_(context, attrs, defStyleAttr);
        instance_.onFinishInflate();
        return instance_;
    }

    public static GameScoreView build(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        GameScoreView_ instance_ = new GameScoreView_(context, attrs, defStyleAttr, defStyleRes);
        instance_.onFinishInflate();
        return instance_;
    }

    @Override
    public void onViewChanged(HasViews hasViews)
    {
        // These are the two fields GameScoreView.update writes to; a missing id here leaves the
        // field null.
        mProgressAnimationFrameLayout = (FrameLayout) hasViews
            .findViewById(R.id.progress_animation_framelayout);
        mTextView = (TextView) hasViews.findViewById(R.id.textview);
    }
}
