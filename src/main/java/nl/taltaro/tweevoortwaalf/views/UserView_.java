/*
 * Creates UserView rows with the view_user layout inflated into them, and wires that layout to the
 * parent's fields and handlers. Each constructor registers the instance with its own
 * OnViewChangedNotifier. onFinishInflate inflates once and fires the notifier, and onViewChanged
 * then looks up the avatar, nickname, Facebook icon and button and installs the click and
 * long-click listeners. The build methods call onFinishInflate themselves, so a view created in
 * code is ready for update as soon as it is returned.
 */
package nl.taltaro.tweevoortwaalf.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;

import nl.taltaro.tweevoortwaalf.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UserView_ extends UserView
        implements HasViews, OnViewChangedListener {

    /**
     * Keeps a repeated onFinishInflate from adding a second copy of the layout and a second set of
     * listeners.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public UserView_(Context context) {
        super(context);
        init_();
    }

    public UserView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public UserView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public UserView_(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init_();
    }

    public static UserView build(Context context) {
        UserView_ instance = new UserView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_user, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swapping notifiers around the registration ties this listener to this view's notifier
        // alone, and restores the previous one for any enclosing view.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static UserView build(Context context, AttributeSet attrs) {
        UserView_ instance = new UserView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static UserView build(Context context, AttributeSet attrs, int defStyleAttr) {
        UserView_ instance = new UserView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    public static UserView build(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        UserView_ instance = new UserView_(context, attrs, defStyleAttr, defStyleRes);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mRoundedImageView = ((RoundedImageView) hasViews.findViewById(R.id.roundedimageview));
        mTextView = ((TextView) hasViews.findViewById(R.id.textview));
        mFacebookImageView = ((ImageView) hasViews.findViewById(R.id.facebook_imageview));
        mButton = ((Button) hasViews.findViewById(R.id.button));
        {
            // The button is looked up again here; when the layout lacks it, no click listener is
            // set and taps do nothing.
            View view = hasViews.findViewById(R.id.button);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onClickButton();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.root_relativelayout);
            if (view != null) {
                // Long presses on the root layout go to onLongClickRoot, which forwards them only
                // when both a listener and a user are set.
                view.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        onLongClickRoot();
                        // Returns true even when nothing was forwarded, so the long press counts
                        // as handled and does not also fire a regular click.
                        return true;
                    }
                });
            }
        }
    }

}
