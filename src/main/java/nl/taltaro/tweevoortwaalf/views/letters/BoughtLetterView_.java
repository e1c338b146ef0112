/*
 * Subclass that binds BoughtLetterView to its layout and login service through the
 * AndroidAnnotations view-change notifier. Each constructor calls init_, which registers this view
 * on its own notifier and fills the service field. onFinishInflate then inflates
 * view_bought_letter once and fires the notifier, which calls onViewChanged to look up the two
 * text views by id. The static build methods construct the view and run onFinishInflate at once,
 * so a view made in code is ready for update on return.
 */
package nl.taltaro.tweevoortwaalf.views.letters;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import nl.taltaro.tweevoortwaalf.R;
import nl.taltaro.tweevoortwaalf.services.security.LoginService_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BoughtLetterView_
        extends BoughtLetterView
        implements HasViews, OnViewChangedListener {

    /**
     * Makes onFinishInflate inflate the layout only on its first call, so a second call adds no
     * duplicate children.
     */
    private boolean alreadyInflated_ = false;
    /**
     * Collects the listener registered in init_; firing it is what runs onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public BoughtLetterView_(Context context) {
        super(context);
        init_();
    }

    public BoughtLetterView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public BoughtLetterView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public BoughtLetterView_(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init_();
    }

    public static BoughtLetterView build(Context context) {
        BoughtLetterView_ instance = new BoughtLetterView_(context);
        // Called by hand because a view created in code gets no onFinishInflate from layout
        // inflation, and without it the text view fields stay null.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_bought_letter, this);
            // Must follow inflate, since onViewChanged looks up children that only exist once the
            // layout is added.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // Runs on every call, including when inflation was skipped.
        super.onFinishInflate();
    }

    private void init_() {
        // Makes this view's notifier the current static one so the registration below attaches to
        // it, keeping the previous notifier to put back afterwards.
        OnViewChangedNotifier previousNotifier_ =
            OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Filled here rather than in onViewChanged, so the service is available as soon as
        // construction ends.
        mLoginService = LoginService_.getInstance_(getContext());
        // Restores the static notifier that was current before this view's construction.
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    }

    public static BoughtLetterView build(Context context, AttributeSet attrs) {
        BoughtLetterView_ instance = new BoughtLetterView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static BoughtLetterView build(Context context, AttributeSet attrs, int defStyleAttr) {
        BoughtLetterView_ instance = new BoughtLetterView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    public static BoughtLetterView build(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        BoughtLetterView_ instance = new BoughtLetterView_(context, attrs, defStyleAttr, defStyleRes
        );
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // findViewById returns null when the inflated layout lacks the id, which would make update
        // fail on these fields.
        mLetterTextView = ((TextView) hasViews.findViewById(R.id.letter_textview));
        mIndexTextView = ((TextView) hasViews.findViewById(R.id.index_textview));
    }
}
