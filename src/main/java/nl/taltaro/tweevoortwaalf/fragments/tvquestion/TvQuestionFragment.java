/*
 * Shows the current TV question and submits a typed answer, reporting the outcome in dialogs. Once
 * the views are bound, onAfterViews fills in the question title and an HTML intro with tappable
 * links. The answer field's editor action calls onSubmit, which shows a progress dialog and passes
 * the answer to the service with a callback. The callback routes to onSucceeded, which asks the
 * hosting activity to switch to the details view, or to onFailed, which turns known request error
 * codes into specific dialog titles and otherwise falls back to the generic error dialog.
 */
package nl.taltaro.tweevoortwaalf.fragments.tvquestion;

import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import nl.taltaro.tweevoortwaalf.R;
import nl.taltaro.tweevoortwaalf.activities.tvquestion.TvQuestionActivity;
import nl.taltaro.tweevoortwaalf.data.Preferences_;
import nl.taltaro.tweevoortwaalf.data.rest.RequestException;
import nl.taltaro.tweevoortwaalf.data.services.TvQuestionService;
import nl.taltaro.tweevoortwaalf.data.sqlite.models.TvQuestion;
import nl.taltaro.tweevoortwaalf.fragments.LoginFragment;
import nl.obrorex.codex.views.dialogs.ErrorDialogs;
import nl.obrorex.poetry.core.concurrent.Callback;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.EditorAction;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EFragment(R.layout.fragment_tvquestion_question)
public class TvQuestionFragment extends LoginFragment {

    @ViewById(R.id.body_textview)
    protected TextView mBodyTextView;

    @ViewById(R.id.name_textview)
    protected TextView mNameTextView;

    @Bean
    protected TvQuestionService mTvQuestionService;

    @Pref
    protected Preferences_ mPreferences;

    @AfterViews
    protected void onAfterViews() {
        // Relies on the service returning a question here, because its title is read straight
        // away.
        TvQuestion tv_question = mTvQuestionService.getTvQuestion();
        mNameTextView.setText(tv_question.title);

        mBodyTextView.setText(Html.fromHtml(getString(R.string.label_tvquestion_intro)));
        // Without LinkMovementMethod the links built by Html.fromHtml are drawn but do not react
        // to taps.
        mBodyTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @EditorAction(R.id.answer_edittext)
    protected void onSubmit(TextView v, int actionId, KeyEvent event) {
        // Any real IME action passes. For the plain Enter key (IME_NULL), only the key-down event
        // gets through, so one press submits once instead of for both down and up. The
        // short-circuit also means event is only read when actionId is IME_NULL.
        if (actionId != EditorInfo.IME_NULL || event.getAction() != KeyEvent.ACTION_DOWN) {
            String answer = v.getText().toString();

            // The dialog stays up until onSucceeded or onFailed hides it, so both callback paths
            // must end in hideProgressDialog.
            showProgressDialog(R.string.progress_dialog_sending);

            mTvQuestionService.sendAnswer(getActivity(), answer, new Callback<Void>() {

                @Override
                public void onSuccess(Void object) {
                    onSucceeded();
                }

                @Override
                public void onFailure(Throwable caught) {
                    onFailed(caught);
                }
            });
        }
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void onSucceeded() {
        // The dialog is hidden before switching. The cast that follows requires the hosting
        // activity to be a TvQuestionActivity, or it throws ClassCastException.
        hideProgressDialog();

        ((TvQuestionActivity)getActivity()).switchToDetails();
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void onFailed(Throwable caught) {
        hideProgressDialog();

        // Zero means no specific title matched. Only a RequestException with code 7014, -1 or -2
        // sets one, so any other exception or code goes to ErrorDialogs. For example, code -2
        // gives the incorrect-length title, with the exception's localized message as the body.
        int title = 0;
        if(caught instanceof RequestException) {
            switch(((RequestException)caught).getCode()) {
                case 7014:
                    title = R.string.error_title_tvquestion_wait;
                    break;
                case -1:
                    title = R.string.error_title_tvquestion_already_answered;
                    break;
                case -2:
                    title = R.string.error_title_answer_incorrect_length;
                    break;
            }
        }

        // Works because resource ids are positive and 0 is kept as the "no title" value.
        if(title > 0) {
            new AlertDialog.Builder(getActivity())
                    .setTitle(title)
                    .setMessage(caught.getLocalizedMessage())
                    .setPositiveButton(R.string.button_ok, null)
                    .show();
        }
        else {
            ErrorDialogs.show(getActivity(), caught);
        }
    }

    @Override
    public String getTrackableIdentifier() {
        // Returns a constant, so every instance reports the same identifier whichever question is
        // shown.
        return "kijkerswedstrijd";
    }

}
