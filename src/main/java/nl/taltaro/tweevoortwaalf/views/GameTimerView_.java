/*
 * Subclass of GameTimerView that supplies the injected services and child views through the
 * AndroidAnnotations notifier. Each constructor first runs GameTimerView's constructor, which adds
 * the attach listener, and then init_, which registers this instance with its own notifier and
 * fetches the RemoteConfigurationService and LoginService instances. The first onFinishInflate
 * inflates view_game_timer into this view and fires the notifier, so onViewChanged binds the image
 * and text views. The static build methods call onFinishInflate directly, for use without XML.
 */
package nl.taltaro.tweevoortwaalf.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import nl.taltaro.tweevoortwaalf.R;
import nl.taltaro.tweevoortwaalf.data.services.RemoteConfigurationService_;
import nl.taltaro.tweevoortwaalf.services.security.LoginService_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GameTimerView_ extends GameTimerView
    implements HasViews, OnViewChangedListener
{
    /**
     * Keeps the layout from being inflated twice when both build and the framework call
     * onFinishInflate.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public GameTimerView_(Context context)
    {
        super(context);
        init_();
    }

    public GameTimerView_(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init_();
    }

    public GameTimerView_(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public GameTimerView_(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        init_();
    }

    /**
     * The explicit onFinishInflate call adds the layout, since no XML inflater runs on this path.
     */
    public static GameTimerView build(Context context)
    {
        GameTimerView_ instance_ = new GameTimerView_(context);
        instance_.onFinishInflate();
        return instance_;
    }

    @Override
    public void onFinishInflate()
    {
        if (!alreadyInflated_)
        {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_game_timer, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    /**
     * Swaps in this instance's notifier only for the registration, then restores the previous one.
     * The services must be set before attach, because the first update reads mLoginService.
     */
    private void init_()
    {
        OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mRemoteConfigurationService = RemoteConfigurationService_.getInstance_(getContext());
        mLoginService = LoginService_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    }

    public static GameTimerView build(Context context, AttributeSet attrs)
    {
        GameTimerView_ instance_ = new GameTimerView_(context, attrs);
        instance_.onFinishInflate();
        return instance_;
    }

    public static GameTimerView build(Context context, AttributeSet attrs, int defStyleAttr)
    {
        GameTimerView_ instance_ = new GameTimerView_(context, attrs, defStyleAttr);
        instance_.onFinishInflate();
        return instance_;
    }

    public static GameTimerView build(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        GameTimerView_ instance_ = new GameTimerView_(context, attrs, defStyleAttr, defStyleRes);
        instance_.onFinishInflate();
        return instance_;
    }

    @Override
    public void onViewChanged(HasViews hasViews)
    {
        // These are the two views GameTimerView.update writes to; a missing id leaves the field
        // null.
        mImageView = (ImageView) hasViews.findViewById(R.id.imageview);
        mTextView = (TextView) hasViews.findViewById(R.id.textview);
    }
}
