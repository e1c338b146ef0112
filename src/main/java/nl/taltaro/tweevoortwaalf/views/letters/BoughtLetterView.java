/*
 * Shows one bought-letter slot for a game question in a layout inflated from view_bought_letter.
 * Normal mode shows the question's position as an index. It reveals the player's letter only when
 * the player bought that letter and answered the question correctly, shows "?" when the letter was
 * bought but not earned, and a blank when no letter was bought. Review mode, chosen with
 * setReviewMode before update, hides the index and shows the question's own letter whatever the
 * player did. Only the BoughtLetterView_ subclass assigns the text views and login service, so
 * update needs an instance built through it.
 */
package nl.taltaro.tweevoortwaalf.views.letters;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import nl.taltaro.tweevoortwaalf.R;
import nl.taltaro.tweevoortwaalf.data.sqlite.helpers.GameQuestionHelper;
import nl.taltaro.tweevoortwaalf.data.sqlite.models.Game;
import nl.taltaro.tweevoortwaalf.data.sqlite.models.GameQuestion;
import nl.taltaro.tweevoortwaalf.data.sqlite.models.User;
import nl.taltaro.tweevoortwaalf.services.security.LoginService;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * BoughtLetterView_ inflates the layout named here in its onFinishInflate.
 */
@EViewGroup(R.layout.view_bought_letter)
public class BoughtLetterView extends LinearLayout {

    /*
      CONSTRUCTOR(S)
     */
    public BoughtLetterView(Context context) {
        super(context);
    }

    public BoughtLetterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BoughtLetterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BoughtLetterView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /*
      INTERNAL VARIABLES
     */

    @ViewById(R.id.index_textview)
    protected TextView mIndexTextView;
    @ViewById(R.id.letter_textview)
    protected TextView mLetterTextView;

    /**
     * Assigned in BoughtLetterView_.init_ during construction, so it is set before update can be
     * called.
     */
    @Bean
    protected LoginService mLoginService;

    // indicates that the letterview should be used in read-only mode
    private boolean mReviewMode = false;

    /*
      GETTER/SETTER.
     */

    public void setReviewMode(boolean value) {
        // Only read when update next runs, so changing it does not redraw the view by itself.
        mReviewMode = value;
    }

    /*
      PUBLIC METHODS.
     */

    public void update(Game game, GameQuestion gameQuestion) {

        // Review mode takes the letter from the question itself, ignoring the user's status and
        // bought letters.
        if (!mReviewMode) {

            // show index and letter
            mIndexTextView.setVisibility(View.VISIBLE);
            // The index is made visible again because review mode sets it to GONE, so a view
            // reused after review would otherwise keep it hidden.
            mIndexTextView.setText(Integer.toString(gameQuestion.position));

            // if we own a bought letter, transform the text
            if (gameQuestion.localBoughtLetter()) {

                // Letter and status are both resolved for this user, so the same question can
                // render differently for different players.
                User user = mLoginService.getUser();
                String gameQuestionLetter = GameQuestionHelper.getLetter(game, gameQuestion, user);
                GameQuestion.Status gameQuestionStatus = GameQuestionHelper.getStatus(game, gameQuestion, user);

                // only show the letter if we guessed the question
                if (GameQuestion.Status.ANSWERED_CORRECT.equals(gameQuestionStatus) && gameQuestionLetter != null && !gameQuestionLetter.isEmpty()) {
                    // Reached only for ANSWERED_CORRECT with a non-null, non-empty letter.
                    mLetterTextView.setText(gameQuestionLetter);
                } else {
                    // Covers every other status, such as ANSWERED_INCORRECT, and also a correct
                    // answer that has no stored letter.
                    mLetterTextView.setText("?");
                }

            }
            // empty when we didn't own the bought letter
            else {
                // Overwrites any letter left over from an earlier update of this view.
                mLetterTextView.setText(" ");
            }

            // we're in review mode
        } else {

            // hide the index
            mIndexTextView.setVisibility(View.GONE);
            // put the question's letter in the letter textview
            mLetterTextView.setText(gameQuestion.question.letter);
        }
    }

}
