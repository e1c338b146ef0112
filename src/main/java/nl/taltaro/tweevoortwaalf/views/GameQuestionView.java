/*
 * A tile for one question of a game, styled by how the logged-in player answered it. update asks
 * GameQuestionHelper for the player's status. A correct answer gets a light background, black text
 * and the correct icon; every other status gets a dark background, white text and the false icon.
 * The top text shows the player's wrong answer, or "-" when there is none or no answer was given,
 * and is hidden for a correct answer. The letter, the ordering number and the question's answer
 * field fill the other text views, and tapping the tile opens a dialog with the question text.
 */
package nl.taltaro.tweevoortwaalf.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import nl.taltaro.tweevoortwaalf.R;
import nl.taltaro.tweevoortwaalf.data.sqlite.helpers.GameQuestionHelper;
import nl.taltaro.tweevoortwaalf.data.sqlite.models.Game;
import nl.taltaro.tweevoortwaalf.data.sqlite.models.GameQuestion;
import nl.taltaro.tweevoortwaalf.data.sqlite.models.User;
import nl.taltaro.tweevoortwaalf.services.security.LoginService;
import nl.obrorex.codex.views.dialogs.Dialogs;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_game_question)
public class GameQuestionView
    extends RelativeLayout
{

    @ViewById(R.id.top_textview)
    protected TextView mTopTextView;

    @ViewById(R.id.square_framelayout)
    protected ViewGroup mSquareLayout;

    @ViewById(R.id.icon_imageview)
    protected ImageView mIconImageView;

    @ViewById(R.id.letter_textview)
    protected TextView mLetterTextView;

    @ViewById(R.id.index_textview)
    protected TextView mIndexTextView;

    @ViewById(R.id.bottom_textview)
    protected TextView mBottomTextView;

    @Bean
    protected LoginService mLoginService;

    public GameQuestionView(Context context) {
        super(context);
    }

    public GameQuestionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GameQuestionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public GameQuestionView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void update(final Game game, final GameQuestion question) {
        // Correct answer -> question with no answer, text color: black, background: light
        // Incorrect answer -> question with answer, text color: white, background: dark
        // Unanswered question -> question with "-" as answer, text color: white, background: dark

        final User player = mLoginService.getUser();
        GameQuestion.Status status = GameQuestionHelper.getStatus(game, question, player);
        final int color;
        final int bgResource;
        // Only ANSWERED_CORRECT counts as success; any other status, including an unanswered one,
        // gets the dark styling and the false icon.
        boolean success = GameQuestion.Status.ANSWERED_CORRECT.equals(status);
        color = success ? Color.BLACK : Color.WHITE;
        bgResource = success ? R.drawable.bg_letter_light : R.drawable.bg_letter_dark;

        mSquareLayout.setBackgroundResource(bgResource);
        mLetterTextView.setTextColor(color);
        mIndexTextView.setTextColor(color);
        mIconImageView.setImageResource(success ? R.drawable.ic_correct : R.drawable.ic_false);

        String answerText;
        // A null status makes this switch throw NullPointerException.
        switch(status) {
            case ANSWERED_CORRECT:
                answerText = null;
                break;
            case ANSWERED_INCORRECT:
                answerText = GameQuestionHelper.getAnswer(game, question, player);
                // A wrong answer that is null or empty still shows "-", so the top text is never
                // blank for an incorrect answer.
                if (answerText == null || answerText.isEmpty()) {
                    answerText = "-";
                }
                break;
            default:
                answerText = "-";
                break;
        }

        // A null answerText marks a correct answer and hides the top text instead of showing an
        // empty line.
        if (answerText != null) {
            mTopTextView.setVisibility(View.VISIBLE);
            mTopTextView.setText(answerText);
        }
        else {
            mTopTextView.setVisibility(View.GONE);
        }

        mLetterTextView.setText(question.question.letter);
        // ordering is converted to a String first, because setText with an int would treat it as a
        // string resource id.
        mIndexTextView.setText(Integer.toString(question.ordering));
        mBottomTextView.setText(question.question.answer);

        // The listener is replaced on each update, so the dialog always uses the question passed
        // in last.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // ordering fills the format argument of the title string.
                String title = getContext().getString(R.string.game_question_reveal_title, question.ordering);
                Dialogs.show(getContext(), title, question.question.question);
            }
        });
    }
}
