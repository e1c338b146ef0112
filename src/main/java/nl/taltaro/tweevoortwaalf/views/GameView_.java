/*
 * Subclass of GameView that performs the wiring its annotations describe. Each constructor
 * registers the instance for view-change callbacks and injects LoginService. onFinishInflate
 * inflates view_game into the view once and then fires onViewChanged, which looks up every view
 * field and attaches click and long-press listeners that call the parent's handlers. Rows should
 * be created through a build method, which runs onFinishInflate so that the fields are set before
 * update is called.
 */
package nl.taltaro.tweevoortwaalf.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;

import nl.taltaro.tweevoortwaalf.R;
import nl.taltaro.tweevoortwaalf.services.security.LoginService_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GameView_ extends GameView
        implements HasViews, OnViewChangedListener {

    /**
     * Keeps the layout from being inflated twice, because onFinishInflate is called by the build
     * methods and also by the framework when this view is inflated from XML.
     */
    private boolean alreadyInflated_ = false;
    /**
     * Per-instance notifier; only listeners registered while it is the current notifier receive
     * its notifyViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public GameView_(Context context) {
        super(context);
        init_();
    }

    public GameView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public GameView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public GameView_(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init_();
    }

    /**
     * Creating the view with new alone leaves every view field null until onFinishInflate runs;
     * this calls it at once.
     */
    public static GameView build(Context context) {
        GameView_ instance = new GameView_(context);
        instance.onFinishInflate();
        return instance;
    }

    public static GameView build(Context context, AttributeSet attrs) {
        GameView_ instance = new GameView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static GameView build(Context context, AttributeSet attrs, int defStyle) {
        GameView_ instance = new GameView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    public static GameView build(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        GameView_ instance = new GameView_(context, attrs, defStyle, defStyleRes);
        instance.onFinishInflate();
        return instance;
    }

    /**
     * The first call inflates the layout and binds the views; later calls only run the superclass
     * logic.
     */
    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_game, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    /**
     * Makes this instance's notifier current so that registerOnViewChangedListener attaches to it,
     * injects LoginService, then restores the previous notifier so views built around this one
     * keep theirs.
     */
    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mLoginService = LoginService_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Assigns each view field by id and hooks up the root, accept and decline views; a missing
     * button is skipped through the null checks, while a missing field is simply left null.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        mRoundedImageView = (RoundedImageView) hasViews.findViewById(R.id.roundedimageview);
        mNicknameTextView = (TextView) hasViews.findViewById(R.id.nickname_textview);
        mStatusTextView = (TextView) hasViews.findViewById(R.id.status_textview);
        mPlayedStatusTextView = (TextView) hasViews.findViewById(R.id.played_status_textview);
        mNextRoundTextView = (TextView) hasViews.findViewById(R.id.next_round_textview);
        mTimeLeftTextView = (TextView) hasViews.findViewById(R.id.time_left_textview);
        mTimerImageView = (ImageView) hasViews.findViewById(R.id.timer_imageview);
        mPlayingContainer = (ViewGroup) hasViews.findViewById(R.id.playing_container);
        mFacebookImageView = (ImageView) hasViews.findViewById(R.id.facebook_imageview);
        mNextRoundContainer = (ViewGroup) hasViews.findViewById(R.id.next_round_container);
        mInvitationAcceptContainer = (ViewGroup) hasViews.findViewById(R.id.invitation_accept_container);
        mInvitationWaitingContainer = (ViewGroup) hasViews.findViewById(R.id.invitation_waiting_container);
        mPlayedContainer = (ViewGroup) hasViews.findViewById(R.id.played_container);
        {
            View view = hasViews.findViewById(R.id.invitation_decline_button);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onClickDeclineInvitation();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.root_linearlayout);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onClickRoot();
                    }
                });
                view.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        onLongClickRoot();
                        // Returning true consumes the long press, so no ordinary click follows it.
                        return true;
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.invitation_accept_button);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onClickAcceptInvitation();
                    }
                });
            }
        }
    }
}
