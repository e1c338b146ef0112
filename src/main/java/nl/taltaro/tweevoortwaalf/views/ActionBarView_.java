/*
 * A subclass that supplies ActionBarView's injected members and inflates its layout. Every
 * constructor runs init_, which briefly installs this view's own notifier, registers the view as a
 * listener on it, and fills the login service and the User DAO. When inflation finishes, whether
 * from XML or through a build factory, onFinishInflate inflates the layout into this view once and
 * notifies the listener. onViewChanged then binds the child views and runs onAfterViews. A bare
 * constructor call leaves the child views unbound until onFinishInflate runs.
 */
package nl.taltaro.tweevoortwaalf.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.makeramen.roundedimageview.RoundedImageView;

import java.sql.SQLException;

import nl.taltaro.tweevoortwaalf.R;
import nl.taltaro.tweevoortwaalf.data.sqlite.DatabaseHelper;
import nl.taltaro.tweevoortwaalf.data.sqlite.models.User;
import nl.taltaro.tweevoortwaalf.services.security.LoginService_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ActionBarView_
    extends ActionBarView
    implements HasViews, OnViewChangedListener
{

    private DatabaseHelper databaseHelper_;
    /**
     * Makes repeated onFinishInflate calls add the layout's children only once.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ActionBarView_(Context context) {
        super(context);
        init_();
    }

    public ActionBarView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public ActionBarView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public ActionBarView_(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mTextView = ((TextView) hasViews.findViewById(R.id.textview));
        mRoundedImageView = ((RoundedImageView) hasViews.findViewById(R.id.roundedimageview));
        // Runs only after both views are bound, so update can use them.
        onAfterViews();
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Inflating with this view as the parent makes the layout's children children of this
            // view.
            inflate(getContext(), R.layout.view_action_bar, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    public static ActionBarView build(Context context) {
        ActionBarView_ instance = new ActionBarView_(context);
        // A view created in code does not get onFinishInflate from the framework, so each build
        // method calls it to inflate and bind.
        instance.onFinishInflate();
        return instance;
    }

    public static ActionBarView build(Context context, AttributeSet attrs) {
        ActionBarView_ instance = new ActionBarView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static ActionBarView build(Context context, AttributeSet attrs, int defStyle) {
        ActionBarView_ instance = new ActionBarView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    public static ActionBarView build(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        ActionBarView_ instance = new ActionBarView_(context, attrs, defStyleAttr, defStyleRes);
        instance.onFinishInflate();
        return instance;
    }

    private void init_() {
        // registerOnViewChangedListener attaches to whichever notifier is installed, so this
        // view's notifier is swapped in first and the previous one restored at the end.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mLoginService = LoginService_.getInstance_(getContext());
        databaseHelper_ = OpenHelperManager.getHelper(getContext(), DatabaseHelper.class);
        try {
            mUserDao = databaseHelper_.getDao(User.class);
        } catch (SQLException e) {
            Log.e("ActionBarView_", "Could not create DAO mUserDao", e);
        }
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

}
