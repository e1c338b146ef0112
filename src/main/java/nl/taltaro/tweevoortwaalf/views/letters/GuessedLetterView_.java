/*
 * Subclass that ties GuessedLetterView to view_guessed_letter and to the login and game services
 * via the AndroidAnnotations view-change notifier. Every constructor ends in init_, which
 * registers this view as listener on a notifier owned by this instance and assigns both services.
 * The first onFinishInflate call inflates the layout and fires that notifier, and onViewChanged
 * then stores the letter and index text views. Each static build overload pairs construction with
 * an immediate onFinishInflate so that views made in code are usable at once.
 */
package nl.taltaro.tweevoortwaalf.views.letters;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import nl.taltaro.tweevoortwaalf.R;
import nl.taltaro.tweevoortwaalf.data.services.GameService_;
import nl.taltaro.tweevoortwaalf.services.security.LoginService_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GuessedLetterView_
        extends GuessedLetterView
        implements HasViews, OnViewChangedListener {

    /**
     * Set on the first onFinishInflate, so the layout is inflated a single time per view.
     */
    private boolean alreadyInflated_ = false;
    /**
     * Holds only this view's registration, keeping its onViewChanged apart from other views.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public GuessedLetterView_(Context context) {
        super(context);
        // Must follow the super call, because init_ uses getContext to obtain the services.
        init_();
    }

    public GuessedLetterView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public GuessedLetterView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public GuessedLetterView_(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init_();
    }

    public static GuessedLetterView build(Context context) {
        GuessedLetterView_ instance = new GuessedLetterView_(context);
        // Without this call a view built in code has no children and null text view fields.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_guessed_letter, this);
            // Triggers onViewChanged now that the inflated children exist.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // Called whether or not this call did the inflating.
        super.onFinishInflate();
    }

    private void init_() {
        OnViewChangedNotifier previousNotifier_ =
            OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Attaches to onViewChangedNotifier_, since that is the current notifier at this point.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mLoginService = LoginService_.getInstance_(getContext());
        mGameService = GameService_.getInstance_(getContext());
        // Hands the static notifier back to whatever was current before.
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    }

    public static GuessedLetterView build(Context context, AttributeSet attrs) {
        GuessedLetterView_ instance = new GuessedLetterView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static GuessedLetterView build(Context context, AttributeSet attrs, int defStyleAttr) {
        GuessedLetterView_ instance = new GuessedLetterView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    public static GuessedLetterView build(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        GuessedLetterView_ instance = new GuessedLetterView_(context, attrs, defStyleAttr,
                defStyleRes);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Overwrites both fields each time the notifier fires, using the ids from
        // view_guessed_letter.
        mLetterTextView = (TextView) hasViews.findViewById(R.id.letter_textview);
        mIndexTextView = (TextView) hasViews.findViewById(R.id.index_textview);
    }
}
