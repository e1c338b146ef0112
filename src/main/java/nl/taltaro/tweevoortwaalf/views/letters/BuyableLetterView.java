/*
 * Shows one letter slot that the player can tap to buy the letter of a game question. update
 * writes the question's ordering as the index. The letter area shows a blank if the letter is
 * already bought, otherwise the player's letter or "-" when there is none. It then installs a
 * click listener bound to that game and question. A tap checks the player's status for the
 * question: unanswered, timed-out and passed questions get an error dialog, while answered ones
 * get a confirmation showing the player's current answer. Confirming calls GameService.buyLetter
 * asynchronously, and on success update runs again for the same game and question.
 */
package nl.taltaro.tweevoortwaalf.views.letters;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import nl.taltaro.tweevoortwaalf.R;
import nl.taltaro.tweevoortwaalf.data.services.GameService;
import nl.taltaro.tweevoortwaalf.data.sqlite.helpers.GameQuestionHelper;
import nl.taltaro.tweevoortwaalf.data.sqlite.models.Game;
import nl.taltaro.tweevoortwaalf.data.sqlite.models.GameQuestion;
import nl.taltaro.tweevoortwaalf.data.sqlite.models.User;
import nl.taltaro.tweevoortwaalf.services.security.LoginService;
import nl.obrorex.codex.views.dialogs.Dialogs;
import nl.obrorex.codex.views.dialogs.ErrorDialogs;
import nl.obrorex.poetry.core.concurrent.Callback;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * BuyableLetterView_ inflates the layout named here and fills the annotated fields.
 */
@EViewGroup(R.layout.view_buyable_letter)
public class BuyableLetterView extends RelativeLayout {

    /*
      CONSTRUCTOR(S)
     */
    public BuyableLetterView(Context context) {
        super(context);
    }

    public BuyableLetterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BuyableLetterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BuyableLetterView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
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
     * Performs the purchase once the player confirms; assigned in BuyableLetterView_.init_.
     */
    @Bean
    protected GameService mGameService;
    @Bean
    protected LoginService mLoginService;

    /*
      PUBLIC METHODS.
     */

    public void update(final Game game, final GameQuestion gameQuestion) {

        // who am i?
        User user = mLoginService.getUser();

        // get the current state of the game question
        final String gameQuestionLetter = GameQuestionHelper.getLetter(game, gameQuestion, user);

        // The index comes from ordering, which the confirmation title also uses.
        mIndexTextView.setText(Integer.toString(gameQuestion.ordering));

        // if we own a bought letter, transform the text
        if (gameQuestion.localBoughtLetter()) {
            // A bought letter leaves the slot blank in this view, even though the player's letter
            // was already looked up above.
            mLetterTextView.setText(" ");
        }
        // just a regular letter - show the letter
        else {
            // either show the letter or "-"
            if (gameQuestionLetter != null && !gameQuestionLetter.isEmpty()) {
                mLetterTextView.setText(gameQuestionLetter);
            } else {
                // Shown for a null or empty letter, marking a slot that has no letter for this
                // player.
                mLetterTextView.setText("-");
            }
        }

        // make the whole thing clickable to buy a letter
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each update replaces the previous listener, so a tap always acts on the game and
                // question passed to the latest update.
                onClickBuyLetter(game, gameQuestion);
            }
        });

    }

    /*
      EVENT HANDLERS
     */

    private void onClickBuyLetter(final Game game, final GameQuestion gameQuestion) {
        // encapsulate this to prevent buying an already bought letter
        if (!gameQuestion.localBoughtLetter()) {

            // The localBoughtLetter check above makes a tap on an already bought slot do nothing.
            User user = mLoginService.getUser();
            GameQuestion.Status gameQuestionStatus = GameQuestionHelper.getStatus(game, gameQuestion, user);

            // A status not listed in the cases below falls out of the switch without showing
            // anything.
            switch (gameQuestionStatus) {

                case NOT_ANSWERED:
                case TIMEOUT:
                case PASSED:
                    // Buying is refused until the question has an answer, whether correct or
                    // incorrect.
                    ErrorDialogs.show(getContext(), R.string.error_buy_letter_not_allowed);
                    break;

                case ANSWERED_CORRECT:
                case ANSWERED_INCORRECT:
                    // display a confirm dialog indicating the current answer
                    String answer = GameQuestionHelper.getAnswer(game, gameQuestion, user);
                    // The ordering is formatted into the title resource and the player's answer
                    // into the message, so the player sees what they answered before paying.
                    String title = getContext().getString(R.string.dialog_title_buy_letter, gameQuestion.ordering);
                    String message = getContext().getString(R.string.dialog_message_buy_letter, answer);

                    // Nothing is bought unless the positive button is pressed.
                    Dialogs.create(getContext(), title, message)
                            .setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    buyLetter(game, gameQuestion);
                                }
                            })
                            .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Cancelling only closes the dialog and leaves the slot
                                    // unchanged.
                                    dialog.dismiss();
                                }
                            })
                            .show();

                    break;

            }

        }
    }


    private void buyLetter(final Game game, final GameQuestion gameQuestion) {
        // all green - buy the letter!
        mGameService.buyLetter(getContext(), gameQuestion, new Callback<Void>() {
            @Override
            public void onSuccess(Void object) {
                // update the view
                update(game, gameQuestion);
            }

            @Override
            public void onFailure(Throwable caught) {
                // Passes the cause along with the message, and the slot keeps its old text.
                ErrorDialogs.show(getContext(), R.string.error_buy_letter_failed, caught);
            }
        });
    }

}
