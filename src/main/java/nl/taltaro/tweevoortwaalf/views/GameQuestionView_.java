/*
 * Subclass of GameQuestionView that injects its login service and binds its child views through
 * the AndroidAnnotations notifier. Each constructor calls init_, which briefly installs this
 * instance's own OnViewChangedNotifier so it can register itself as a listener and fetch the
 * LoginService instance, then restores the previous notifier. When onFinishInflate runs, either
 * during XML inflation or from a static build method, it inflates view_game_question into this
 * view once and fires the notifier. That calls onViewChanged, which looks up the six child views
 * into the inherited fields. Those fields stay null until the inflate step has run.
 */
package nl.taltaro.tweevoortwaalf.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import nl.taltaro.tweevoortwaalf.R;
import nl.taltaro.tweevoortwaalf.services.security.LoginService_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GameQuestionView_ extends GameQuestionView
        implements HasViews, OnViewChangedListener {

    /**
     * Makes sure the layout is added only once, even if onFinishInflate is reached both from build
     * and from the framework.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public GameQuestionView_(Context context) {
        super(context);
        init_();
    }

    public GameQuestionView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public GameQuestionView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public GameQuestionView_(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init_();
    }

    /**
     * Used when no XML inflater is involved: nothing else would call onFinishInflate, so it is
     * called here so that the layout and child views exist before the instance is returned.
     */
    public static GameQuestionView build(Context context) {
        GameQuestionView_ instance_ = new GameQuestionView_(context);
        instance_.onFinishInflate();
        return instance_;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_game_question, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // Runs after onViewChanged has filled the child fields, so any superclass handling already
        // sees the bound views.
        super.onFinishInflate();
    }

    private void init_() {
        // replaceNotifier returns the notifier that was current, and it is put back at the end of
        // this method. Any notifier active before this constructor ran is therefore active again
        // afterwards.
        OnViewChangedNotifier previousNotifier_ =
                OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Registers with the notifier just installed, so notifyViewChanged in onFinishInflate
        // reaches onViewChanged on this instance.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mLoginService = LoginService_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    }

    public static GameQuestionView build(Context context, AttributeSet attrs) {
        GameQuestionView_ instance_ = new GameQuestionView_(context, attrs);
        instance_.onFinishInflate();
        return instance_;
    }

    public static GameQuestionView build(Context context, AttributeSet attrs, int defStyleAttr) {
        GameQuestionView_ instance_ = new GameQuestionView_(context, attrs, defStyleAttr);
        instance_.onFinishInflate();
        return instance_;
    }

    public static GameQuestionView build(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        GameQuestionView_ instance_ =
                new GameQuestionView_(context, attrs, defStyleAttr, defStyleRes);
        instance_.onFinishInflate();
        return instance_;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // findViewById returns null for an id missing from the inflated layout, and that field
        // then stays null.
        mBottomTextView = (TextView) hasViews.findViewById(R.id.bottom_textview);
        mLetterTextView = (TextView) hasViews.findViewById(R.id.letter_textview);
        mSquareLayout = (ViewGroup) hasViews.findViewById(R.id.square_framelayout);
        mTopTextView = (TextView) hasViews.findViewById(R.id.top_textview);
        mIconImageView = (ImageView) hasViews.findViewById(R.id.icon_imageview);
        mIndexTextView = (TextView) hasViews.findViewById(R.id.index_textview);
    }
}
