/*
 * Subclass that binds TvQuestionLetterView's text view using the AndroidAnnotations notifier;
 * unlike the other letter views it assigns no services. Each constructor runs init_, which only
 * registers this view on its own notifier. The first onFinishInflate inflates
 * view_tvquestion_letter and fires that notifier, which makes onViewChanged store the letter text
 * view. The build overloads construct and call onFinishInflate together, so a code-created tile
 * can take update immediately.
 */
package nl.taltaro.tweevoortwaalf.views.letters;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import nl.taltaro.tweevoortwaalf.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TvQuestionLetterView_
        extends TvQuestionLetterView
        implements HasViews, OnViewChangedListener {

    /**
     * Lets onFinishInflate inflate the layout only once, so repeated calls add no duplicate
     * children.
     */
    private boolean alreadyInflated_ = false;
    /**
     * Receives this view's own listener registration, so firing it reaches only this instance's
     * onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public TvQuestionLetterView_(Context context) {
        super(context);
        init_();
    }

    public TvQuestionLetterView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public TvQuestionLetterView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public TvQuestionLetterView_(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init_();
    }

    public static TvQuestionLetterView build(Context context) {
        TvQuestionLetterView_ instance = new TvQuestionLetterView_(context);
        // Runs the inflation step that XML inflation would otherwise trigger; skipping it leaves
        // mLetterTextView null.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_tvquestion_letter, this);
            // Fired after inflate so the letter text view can be found.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // The superclass method runs on every call, even when inflation is skipped.
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this view's notifier and keeps the prior one, since registration goes to
        // whichever notifier is current.
        OnViewChangedNotifier previousNotifier_ =
            OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Restores the prior notifier; nothing else needs setting here because this view has no
        // services.
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    }

    public static TvQuestionLetterView build(Context context, AttributeSet attrs) {
        TvQuestionLetterView_ instance = new TvQuestionLetterView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static TvQuestionLetterView build(Context context, AttributeSet attrs, int defStyleAttr) {
        TvQuestionLetterView_ instance = new TvQuestionLetterView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    public static TvQuestionLetterView build(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        TvQuestionLetterView_ instance = new TvQuestionLetterView_(context, attrs, defStyleAttr,
                defStyleRes);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The only binding this view needs; it is null if the layout has no letter_textview id.
        mLetterTextView = (TextView) hasViews.findViewById(R.id.letter_textview);
    }
}
