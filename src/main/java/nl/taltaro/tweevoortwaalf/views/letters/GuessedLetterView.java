/*
 * Draws one small letter tile in a row of questions, styled by where its question sits relative to
 * the question being played. update compares the tile's ordering with the current question's
 * ordering. Earlier tiles get the previous background, a dark index and the player's letter or
 * "-". The current tile gets the current background and no letter. Later tiles get the next
 * background, no letter and a lighter index. The player's letter comes from GameQuestionHelper for
 * the logged-in user. The text views and services are filled by GuessedLetterView_.
 */
package nl.taltaro.tweevoortwaalf.views.letters;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import nl.taltaro.tweevoortwaalf.R;
import nl.taltaro.tweevoortwaalf.data.services.GameService;
import nl.taltaro.tweevoortwaalf.data.sqlite.helpers.GameQuestionHelper;
import nl.taltaro.tweevoortwaalf.data.sqlite.models.Game;
import nl.taltaro.tweevoortwaalf.data.sqlite.models.GameQuestion;
import nl.taltaro.tweevoortwaalf.data.sqlite.models.User;
import nl.taltaro.tweevoortwaalf.services.security.LoginService;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * GuessedLetterView_ inflates the layout named here into this FrameLayout.
 */
@EViewGroup(R.layout.view_guessed_letter)
public class GuessedLetterView extends FrameLayout {

    /*
      CONSTRUCTOR(S)
     */
    public GuessedLetterView(Context context) {
        super(context);
    }

    public GuessedLetterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GuessedLetterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public GuessedLetterView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /*
      INTERNAL VARIABLES
     */

    @ViewById(R.id.index_textview)
    protected TextView mIndexTextView;

    @ViewById(R.id.letter_textview)
    protected TextView mLetterTextView;

    @Bean
    protected GameService mGameService;
    /**
     * Supplies the user for whom the tile's letter is looked up.
     */
    @Bean
    protected LoginService mLoginService;

    /*
      PUBLIC METHODS.
     */

    public void update(Game game, GameQuestion gameQuestion, GameQuestion gameQuestionCurrent) {

        // who am i?
        User user = mLoginService.getUser();

        // get the current state of the game question
        final String questionLetter = GameQuestionHelper.getLetter(game, gameQuestion, user);

        // The index is written in every branch; only its colour changes below.
        mIndexTextView.setText(Integer.toString(gameQuestion.ordering));

        // check to see if the viewed game question is before the current one
        if (gameQuestion.ordering < gameQuestionCurrent.ordering) {
            // Reached for an earlier question; with current ordering 5, tiles 1 to 4 land here,
            // tile 5 takes the next branch and tiles 6 and up take the last.
            setBackgroundResource(R.drawable.bg_letter_small_previous);

            // use the letter or show a -
            if (questionLetter != null && !questionLetter.isEmpty()) {
                // Only earlier tiles show a letter, so letters of the current and later questions
                // stay hidden.
                mLetterTextView.setText(questionLetter);
            } else {
                // Shown when no letter is found for this user.
                mLetterTextView.setText("-");
            }

            // previous questions have a dark-grey indexTextView
            mIndexTextView.setTextColor(getContext().getResources().getColor(R.color.material_900));

        } else if (gameQuestion.ordering == gameQuestionCurrent.ordering) {
            // Only the tile whose ordering equals the current one gets this background.
            setBackgroundResource(R.drawable.bg_letter_small_current);

            // hide the letter
            mLetterTextView.setText(null);

            // the current question has a dark-grey indexTextView
            mIndexTextView.setTextColor(getContext().getResources().getColor(R.color.material_900));

        } else {
            // Reached for any ordering above the current one.
            setBackgroundResource(R.drawable.bg_letter_small_next);
            // empty for upcoming questions
            mLetterTextView.setText(null);

            // upcoming questions have a light-grey indexTextView
            mIndexTextView.setTextColor(getContext().getResources().getColor(R.color.material_500));

        }

    }

}
