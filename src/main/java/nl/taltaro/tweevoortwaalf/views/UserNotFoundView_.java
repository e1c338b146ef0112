package nl.taltaro.tweevoortwaalf.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import nl.taltaro.tweevoortwaalf.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Footer of the friend and search lists. Build it in code through build(), which inflates
 * view_user_not_found and wires the invite button.
 */
public final class UserNotFoundView_ extends UserNotFoundView
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public UserNotFoundView_(Context context) {
        super(context);
        init_();
    }

    public UserNotFoundView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public UserNotFoundView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public UserNotFoundView_(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init_();
    }

    public static UserNotFoundView build(Context context) {
        UserNotFoundView_ instance = new UserNotFoundView_(context);
        instance.onFinishInflate();
        return instance;
    }

    public static UserNotFoundView build(Context context, AttributeSet attrs) {
        UserNotFoundView_ instance = new UserNotFoundView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static UserNotFoundView build(Context context, AttributeSet attrs, int defStyleAttr) {
        UserNotFoundView_ instance = new UserNotFoundView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    public static UserNotFoundView build(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        UserNotFoundView_ instance = new UserNotFoundView_(context, attrs, defStyleAttr, defStyleRes);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_user_not_found, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        {
            View view = hasViews.findViewById(R.id.invite_button);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        UserNotFoundView_.this.onInvite();
                    }

                });
            }
        }
    }

}
