/*
 * Subclass of TvQuestionFragment that carries out what the annotations declare. It sets the
 * preferences, services and views, installs the answer field's editor listener, and makes the
 * @UiThread methods run on the main thread. onCreate briefly installs this instance's notifier so
 * that init_ can register the fragment as a view-changed listener. onViewCreated then fires that
 * notifier, which runs onViewChanged to bind the views and finally call onAfterViews. New
 * instances come from FragmentBuilder_, which passes its collected arguments to a fresh fragment.
 */
package nl.taltaro.tweevoortwaalf.fragments.tvquestion;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import nl.taltaro.tweevoortwaalf.R;
import nl.taltaro.tweevoortwaalf.data.Preferences_;
import nl.taltaro.tweevoortwaalf.data.services.TvQuestionService_;
import nl.taltaro.tweevoortwaalf.services.comscore.ComScoreService_;
import nl.taltaro.tweevoortwaalf.services.security.LoginService_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TvQuestionFragment_
    extends TvQuestionFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Holds the listener registered in init_ and is fired once for each onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so posted runnables run on the UI thread whichever thread posts
     * them.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());
    /**
     * Holds the root view between onCreateView and onDestroyView; findViewById depends on it.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier swaps a static current notifier. Saving the previous one and restoring
        // it afterwards limits this fragment's registration to its own notifier. init_ runs before
        // super.onCreate, so the injected fields are already set when the base onCreate runs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so view lookups only succeed
        // while the view exists.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class may supply a view. Only when it returns null is the layout named in
        // @EFragment inflated here.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_tvquestion_question, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Cleared so findViewById returns null instead of searching a destroyed view tree.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        // Runs from onCreate, so getActivity() supplies the context for the preferences and the
        // service singletons, including mLoginService and mComScoreService, which belong to the
        // base class.
        mPreferences = new Preferences_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mLoginService = LoginService_.getInstance_(getActivity());
        mComScoreService = ComScoreService_.getInstance_(getActivity());
        mTvQuestionService = TvQuestionService_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires only the listeners in this fragment's own notifier, which leads to onViewChanged
        // below.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A view missing from the layout leaves its field null; only the answer field is checked
        // for null.
        mBodyTextView = ((TextView) hasViews.findViewById(R.id.body_textview));
        mNameTextView = ((TextView) hasViews.findViewById(R.id.name_textview));
        {
            TextView view = ((TextView) hasViews.findViewById(R.id.answer_edittext));
            if (view!= null) {
                view.setOnEditorActionListener(new TextView.OnEditorActionListener() {


                    @Override
                    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                        TvQuestionFragment_.this.onSubmit(textView, actionId, event);
                        // Returning true reports every action as handled, including those onSubmit
                        // ignores.
                        return true;
                    }

                });
            }
        }
        // Called last so both text views are bound before onAfterViews uses them.
        onAfterViews();
    }

    @Override
    public void showProgressDialog(final int stringId) {
        // Runs directly on the main thread and otherwise posts to handler_. The getActivity()
        // check skips the dialog once the fragment is detached, including a detach that happens
        // between posting and running.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (getActivity()!= null) {
                super.showProgressDialog(stringId);
            }
        } else {
            handler_.post(new Runnable() {


                @Override
                public void run() {
                    if (getActivity()!= null) {
                        TvQuestionFragment_.super.showProgressDialog(stringId);
                    }
                }

            });
        }
    }

    @Override
    public void hideProgressDialog() {
        // Uses the same dispatch as showProgressDialog, so hiding always happens on the main
        // thread and only while attached.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (getActivity()!= null) {
                super.hideProgressDialog();
            }
        } else {
            handler_.post(new Runnable() {


                @Override
                public void run() {
                    if (getActivity()!= null) {
                        TvQuestionFragment_.super.hideProgressDialog();
                    }
                }

            });
        }
    }

    @Override
    public void onFailed(final Throwable caught) {
        // REUSE propagation: a caller already on the main thread runs this synchronously, and any
        // other caller has it queued on handler_.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onFailed(caught);
        } else {
            handler_.post(new Runnable() {


                @Override
                public void run() {
                    TvQuestionFragment_.super.onFailed(caught);
                }

            });
        }
    }

    @Override
    public void onSucceeded() {
        // Same dispatch as onFailed, so the activity switch happens on the main thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onSucceeded();
        } else {
            handler_.post(new Runnable() {


                @Override
                public void run() {
                    TvQuestionFragment_.super.onSucceeded();
                }

            });
        }
    }

    /**
     * build always creates a TvQuestionFragment_, so the wiring above applies to every fragment
     * made through the builder.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, TvQuestionFragment>
    {


        @Override
        public TvQuestionFragment build() {
            TvQuestionFragment_ fragment_ = new TvQuestionFragment_();
            // args is the bundle gathered by the FragmentBuilder base class through its setters.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
