/*
 * Subclass that connects BuyableLetterView to view_buyable_letter and to its two services through
 * the AndroidAnnotations notifier. Construction always goes through init_, which registers this
 * view on a private notifier and fills the login and game service fields. The first
 * onFinishInflate inflates the layout and fires the notifier, which lands in onViewChanged where
 * the index and letter text views are found by id. The build factories create the view and call
 * onFinishInflate straight away, giving a view ready for update.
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

public final class BuyableLetterView_
        extends BuyableLetterView
        implements HasViews, OnViewChangedListener {

    /**
     * True once the layout has been inflated, so later onFinishInflate calls skip inflation.
     */
    private boolean alreadyInflated_ = false;
    /**
     * Private to this view, so its notification reaches only the listener registered during this
     * view's init_.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public BuyableLetterView_(Context context) {
        super(context);
        // init_ runs after the superclass constructor, so both services are set before any caller
        // can use the view.
        init_();
    }

    public BuyableLetterView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public BuyableLetterView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public BuyableLetterView_(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init_();
    }

    public static BuyableLetterView build(Context context) {
        BuyableLetterView_ instance = new BuyableLetterView_(context);
        // Code-created views are not inflated from XML, so onFinishInflate is invoked here to add
        // the children and bind the text views.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_buyable_letter, this);
            // Fired only after inflate has added the children that onViewChanged looks up.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // The superclass callback still runs when inflation is skipped.
        super.onFinishInflate();
    }

    private void init_() {
        OnViewChangedNotifier previousNotifier_ =
            OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mLoginService = LoginService_.getInstance_(getContext());
        // Both services are assigned before the notifier is swapped back, and neither depends on
        // inflation.
        mGameService = GameService_.getInstance_(getContext());
        // Puts back the notifier that was current before this constructor ran.
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    }

    public static BuyableLetterView build(Context context, AttributeSet attrs) {
        BuyableLetterView_ instance = new BuyableLetterView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static BuyableLetterView build(Context context, AttributeSet attrs, int defStyleAttr) {
        BuyableLetterView_ instance = new BuyableLetterView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    public static BuyableLetterView build(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        BuyableLetterView_ instance = new BuyableLetterView_(context, attrs, defStyleAttr, defStyleRes
        );
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Both ids must exist in view_buyable_letter, or the field is null and update fails on it.
        mLetterTextView = ((TextView) hasViews.findViewById(R.id.letter_textview));
        mIndexTextView = ((TextView) hasViews.findViewById(R.id.index_textview));
    }
}
