/*
 * Shows a read-only review of a game's 12 questions. It loads the game by the id passed in the
 * intent and, for each question sorted by position, draws the letter in the matching positioned
 * view in review mode and fills the question view at the matching ordering. Both view lists are
 * 1-based by those fields, so position and ordering must each lie in 1..12.
 */
package nl.taltaro.tweevoortwaalf.activities.game;

import java.util.List;

import nl.taltaro.tweevoortwaalf.R;
import nl.taltaro.tweevoortwaalf.activities.LoginActivity;
import nl.taltaro.tweevoortwaalf.data.services.GameService;
import nl.taltaro.tweevoortwaalf.data.sqlite.models.Game;
import nl.taltaro.tweevoortwaalf.data.sqlite.models.GameQuestion;
import nl.taltaro.tweevoortwaalf.views.GameQuestionView;
import nl.taltaro.tweevoortwaalf.views.letters.BoughtLetterView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewsById;

@EActivity(R.layout.activity_game_review)
public class GameReviewActivity extends LoginActivity {

    @Extra
    protected int gameId;

    @Bean
    protected GameService mGameService;

    @ViewsById({ R.id.positioned_letter_view_1, R.id.positioned_letter_view_2,
            R.id.positioned_letter_view_3, R.id.positioned_letter_view_4,
            R.id.positioned_letter_view_5, R.id.positioned_letter_view_6,
            R.id.positioned_letter_view_7, R.id.positioned_letter_view_8,
            R.id.positioned_letter_view_9, R.id.positioned_letter_view_10,
            R.id.positioned_letter_view_11, R.id.positioned_letter_view_12 })
    protected List<BoughtLetterView> mPositionedLetterViews;

    @ViewsById({ R.id.game_question_view_1, R.id.game_question_view_2,
            R.id.game_question_view_3, R.id.game_question_view_4, R.id.game_question_view_5,
            R.id.game_question_view_6, R.id.game_question_view_7, R.id.game_question_view_8,
            R.id.game_question_view_9, R.id.game_question_view_10, R.id.game_question_view_11,
            R.id.game_question_view_12 })
    protected List<GameQuestionView> mGameQuestionViews;

    private Game mGame;

    @AfterViews
    protected void onAfterViews() {
        try {
            // If loading fails, only a stack trace is printed and the screen stays open with its
            // views unfilled.
            mGame = mGameService.getGame(gameId);
            updateViews();
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    private void updateViews() {
        final List<GameQuestion> questions = mGameService.getQuestions(mGame, "position", true);
        for (final GameQuestion question : questions) {
            final BoughtLetterView positioned_letter_view = mPositionedLetterViews.get(question.position - 1);
            // Review mode is switched on before update, so the letter is drawn in review mode.
            positioned_letter_view.setReviewMode(true);
            positioned_letter_view.update(mGame, question);

            // The same question fills a second view picked by ordering; for example, position 5
            // with ordering 2 fills letter view index 4 and question view index 1.
            final GameQuestionView game_question_view = mGameQuestionViews.get(question.ordering - 1);
            game_question_view.update(mGame, question);
        }
    }
}
