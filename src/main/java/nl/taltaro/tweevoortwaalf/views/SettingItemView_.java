/*
 * Creates SettingItemView rows with the list_item_setting layout inflated into them and their
 * child fields bound. Every constructor registers the instance with its own OnViewChangedNotifier.
 * onFinishInflate inflates the layout once and fires the notifier, and its call to onViewChanged
 * looks up the seek bar, label, button and switch and then runs initialize. The build methods pair
 * a constructor with a direct onFinishInflate call, so rows made in code end up in the same state
 * as rows inflated from XML.
 */
package nl.taltaro.tweevoortwaalf.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import nl.taltaro.tweevoortwaalf.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SettingItemView_ extends SettingItemView
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards onFinishInflate so that a second call, from build and later from the framework,
     * neither inflates a second copy of the layout nor rebinds the fields.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public SettingItemView_(Context context) {
        super(context);
        init_();
    }

    public SettingItemView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public SettingItemView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public SettingItemView_(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init_();
    }

    /**
     * Keeps text and mode in the parent's fields; they take effect only when initialize runs after
     * onFinishInflate.
     */
    public SettingItemView_(Context context, String text, SettingItemView.Mode mode) {
        super(context, text, mode);
        init_();
    }

    public static SettingItemView build(Context context) {
        SettingItemView_ instance = new SettingItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.list_item_setting, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Registration goes to this view's notifier only, and restoring the previous notifier
        // afterwards leaves any enclosing view's registration untouched.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * For example, build(context, "Sound", Mode.TOGGLE_BUTTON) returns a row whose label reads
     * Sound with a visible switch, while the button and seek bar are hidden.
     */
    public static SettingItemView build(Context context, String text, SettingItemView.Mode mode) {
        SettingItemView_ instance = new SettingItemView_(context, text, mode);
        instance.onFinishInflate();
        return instance;
    }

    public static SettingItemView build(Context context, AttributeSet attrs) {
        SettingItemView_ instance = new SettingItemView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static SettingItemView build(Context context, AttributeSet attrs, int defStyle) {
        SettingItemView_ instance = new SettingItemView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    public static SettingItemView build(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        SettingItemView_ instance = new SettingItemView_(context, attrs, defStyleAttr, defStyleRes);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mSeekBar = ((SeekBar) hasViews.findViewById(R.id.seek_bar));
        mTextView = ((TextView) hasViews.findViewById(R.id.text));
        mButton = ((Button) hasViews.findViewById(R.id.button));
        mSwitch = ((Switch) hasViews.findViewById(R.id.switch_));
        // Must come after the four lookups, because initialize writes text to the button and label
        // and sets visibility on all four views.
        initialize();
    }

}
