/*
 * AndroidAnnotations subclass that carries out the base fragment's annotations. In `onCreate` it
 * injects the service singletons and registers for view notifications. It inflates the layout if
 * the base returns no view, then binds the fields and submit click once the view exists and calls
 * `onAfterViews`. It also wraps the progress and result methods so they run on the main looper.
 * View lookups go through the stored content view.
 */
package nl.taltaro.tweevoortwaalf.fragments.tvquestion;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import nl.taltaro.tweevoortwaalf.R;
import nl.taltaro.tweevoortwaalf.data.services.RemoteConfigurationService_;
import nl.taltaro.tweevoortwaalf.data.services.TvQuestionService_;
import nl.taltaro.tweevoortwaalf.services.comscore.ComScoreService_;
import nl.taltaro.tweevoortwaalf.services.security.LoginService_;
import nl.taltaro.tweevoortwaalf.views.letters.TvQuestionWordView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TvQuestionDetailsFragment_
    extends TvQuestionDetailsFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * All posted work goes to the main looper through this handler.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Making this fragment's notifier current means the registration in `init_` attaches to
        // it. The previous notifier is restored after `super.onCreate`, so an enclosing build
        // keeps its own.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Before `onCreateView` or after `onDestroyView` there is no view, so lookups return null.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view from the base class is preferred; the annotated layout is inflated only when the
        // base returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_tvquestion_details, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Cleared so that lookups after teardown return null instead of reaching a detached view.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mComScoreService = ComScoreService_.getInstance_(getActivity());
        mLoginService = LoginService_.getInstance_(getActivity());
        mTvQuestionService = TvQuestionService_.getInstance_(getActivity());
        mRemoteConfigurationService = RemoteConfigurationService_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires `onViewChanged` once the view exists, which binds the fields and runs
        // `onAfterViews`.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static TvQuestionDetailsFragment_ .FragmentBuilder_ builder() {
        return new TvQuestionDetailsFragment_ .FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field is looked up by id; an id missing from the layout leaves that field null.
        mNameTextView = ((TextView) hasViews.findViewById(R.id.name_textview));
        mEmailEditText = ((EditText) hasViews.findViewById(R.id.email_edittext));
        mTvQuestionWordView = ((TvQuestionWordView) hasViews.findViewById(R.id.answer_wordview));
        mConditionsCheckbox = ((CheckBox) hasViews.findViewById(R.id.conditions_checkbox));
        mCityEditText = ((EditText) hasViews.findViewById(R.id.city_edittext));
        mLastNameEditText = ((EditText) hasViews.findViewById(R.id.lastname_edittext));
        mFirstNameEditText = ((EditText) hasViews.findViewById(R.id.firstname_edittext));
        mConditionsTextView = ((TextView) hasViews.findViewById(R.id.conditions_textview));
        // The submit click is wired only if the button exists in the layout.
        View view = hasViews.findViewById(R.id.btnSubmit);
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    TvQuestionDetailsFragment_ .this.onSubmit();
                }

            });
        }
        // Runs last, after every field is bound, because `onAfterViews` writes into those fields.
        onAfterViews();
    }

    @Override
    public void hideProgressDialog() {
        // On the main thread, the call runs directly; otherwise it is posted. Either way it is
        // skipped when the fragment has no activity.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (getActivity()!= null) {
                super.hideProgressDialog();
            }
        } else {
            handler_.post(new Runnable() {


                @Override
                public void run() {
                    if (getActivity()!= null) {
                        TvQuestionDetailsFragment_ .super.hideProgressDialog();
                    }
                }

            });
        }
    }

    @Override
    public void showProgressDialog(final int stringId) {
        // Same dispatch as `hideProgressDialog`: run inline on the main thread, otherwise post;
        // skipped with no activity.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (getActivity()!= null) {
                super.showProgressDialog(stringId);
            }
        } else {
            handler_.post(new Runnable() {


                @Override
                public void run() {
                    if (getActivity()!= null) {
                        TvQuestionDetailsFragment_ .super.showProgressDialog(stringId);
                    }
                }

            });
        }
    }

    @Override
    public void onFailed(final Throwable t) {
        // Runs inline when already on the main thread, otherwise it is posted. There is no
        // activity check here; the base method checks `isAdded` itself.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onFailed(t);
        } else {
            handler_.post(new Runnable() {


                @Override
                public void run() {
                    TvQuestionDetailsFragment_ .super.onFailed(t);
                }

            });
        }
    }

    @Override
    public void onSucceeded() {
        // Always posted, even from the main thread, so the dialog is shown on a later pass of the
        // looper.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                TvQuestionDetailsFragment_ .super.onSucceeded();
            }

        });
    }

    /**
     * Builder entry point: `build()` creates the generated subclass and attaches the collected
     * arguments.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<TvQuestionDetailsFragment_ .FragmentBuilder_, TvQuestionDetailsFragment>
    {


        @Override
        public TvQuestionDetailsFragment build() {
            TvQuestionDetailsFragment_ fragment_ = new TvQuestionDetailsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
