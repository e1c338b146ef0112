/*
 * Builds a SearchView whose children come from the view_search layout, and binds those children
 * once the layout is in place. Each constructor registers the instance as a listener on its own
 * OnViewChangedNotifier. onFinishInflate then inflates the layout into the view and fires that
 * notifier, which calls onViewChanged to look up the edit text and cancel icon and run
 * onAfterViews. The static build methods construct the view and call onFinishInflate directly,
 * because a view made in code does not get that callback from a layout inflater.
 */
package nl.taltaro.tweevoortwaalf.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.ImageView;

import nl.taltaro.tweevoortwaalf.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SearchView_ extends SearchView
    implements HasViews, OnViewChangedListener
{

    /**
     * Set on the first onFinishInflate so the layout is inflated and the fields are bound at most
     * once, even when both build and the framework call it.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public SearchView_(Context context) {
        super(context);
        init_();
    }

    public SearchView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public SearchView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public SearchView_(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init_();
    }

    public static SearchView build(Context context) {
        SearchView_ instance = new SearchView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_search, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps this view's notifier in as the current one just long enough to register this view
        // as its listener, then puts the previous one back so any outer view being built keeps its
        // own.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static SearchView build(Context context, AttributeSet attrs) {
        SearchView_ instance = new SearchView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static SearchView build(Context context, AttributeSet attrs, int defStyle) {
        SearchView_ instance = new SearchView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    public static SearchView build(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        SearchView_ instance = new SearchView_(context, attrs, defStyleAttr, defStyleRes);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mEditText = ((EditText) hasViews.findViewById(R.id.editText));
        mCancelImageView = ((ImageView) hasViews.findViewById(R.id.cancel_imageview));
        onAfterViews();
    }

}
