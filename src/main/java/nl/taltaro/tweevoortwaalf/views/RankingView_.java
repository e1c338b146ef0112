/*
 * Subclass of RankingView that binds its view fields. Each constructor registers the instance with
 * its own notifier. onFinishInflate inflates view_ranking into the view once and fires
 * onViewChanged, which looks up the four child views. There are no click handlers or injected
 * beans. A build method should be used so that the fields are set before update.
 */
package nl.taltaro.tweevoortwaalf.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;

import nl.taltaro.tweevoortwaalf.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RankingView_ extends RankingView
        implements HasViews, OnViewChangedListener {

    /**
     * Stops a second inflation when onFinishInflate is called by both a build method and the
     * framework.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public RankingView_(Context context) {
        super(context);
        init_();
    }

    public RankingView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public RankingView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public RankingView_(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init_();
    }

    /**
     * Constructs and immediately inflates, so the returned view is ready for update.
     */
    public static RankingView build(Context context) {
        RankingView_ instance = new RankingView_(context);
        instance.onFinishInflate();
        return instance;
    }

    public static RankingView build(Context context, AttributeSet attrs) {
        RankingView_ instance = new RankingView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static RankingView build(Context context, AttributeSet attrs, int defStyle) {
        RankingView_ instance = new RankingView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    public static RankingView build(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        RankingView_ instance = new RankingView_(context, attrs, defStyle, defStyleRes);
        instance.onFinishInflate();
        return instance;
    }

    /**
     * Inflates and binds only on the first call, then always defers to the superclass.
     */
    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_ranking, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    /**
     * Swaps in this instance's notifier only long enough to register the listener, then restores
     * the previous one.
     */
    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Fields whose id is missing from the layout are left null.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        mFacebookImageView = (ImageView) hasViews.findViewById(R.id.facebook_imageview);
        mPlayerTextView = (TextView) hasViews.findViewById(R.id.player_textview);
        mRoundedImageView = (RoundedImageView) hasViews.findViewById(R.id.roundedimageview);
        mScoreTextView = (TextView) hasViews.findViewById(R.id.score_textview);
    }
}
