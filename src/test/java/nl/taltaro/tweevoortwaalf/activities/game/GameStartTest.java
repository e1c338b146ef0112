/*
 * Drives the game status screen against the test server. Players register and create games, and
 * play() answers their questions through server posts. open() then refreshes the local game list
 * and launches the screen for one game id. assertScreen checks the top text, the primary button's
 * label and which of the pause, nudge, check and share buttons are visible. Each scenario then
 * clicks buttons and inspects the intents the screen started. In every game against the opponent,
 * he creates before the player does.
 */
package nl.taltaro.tweevoortwaalf.activities.game;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import nl.obrorex.poetry.core.concurrent.Callback;
import nl.taltaro.tweevoortwaalf.ActivityResult;
import nl.taltaro.tweevoortwaalf.R;
import nl.taltaro.tweevoortwaalf.data.services.GameService_;
import nl.taltaro.tweevoortwaalf.fragments.game.GameCreateFragment_;
import nl.taltaro.tweevoortwaalf.views.GameView;
import nl.taltaro.tweevoortwaalf.views.GameView_;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The game status screen: its texts, buttons and the primary button's action in each state.
 */
public class GameStartTest extends GameTestCase {

    @Test
    public void whilePlayingItOffersTheNextQuestionTheWordOrWaits() throws Exception {
        // The second account is only registered; the server plays its side through posts made
        // under its nickname.
        registerAndLogin("Anna");
        register("Bert");
        // id() reads data.id from the create answer, and this solo game is the only one in the
        // list below.
        int solo = id(post("Anna", "/game/create", "type", "SINGLEPLAYER"));

        // A tap on the list row opens the screen: play question 1, or pause.
        Activity list = launch(GameListActivity_.intent(mContext).get());
        // rows() leaves out the recycler's first child, so this waits until two entries below it
        // have been bound.
        await(() -> rows(list).size() == 2);
        // Only one game exists, so the first root_linearlayout found in the list is that game's
        // row.
        find(list.findViewById(R.id.recyclerview), R.id.root_linearlayout).performClick();
        Activity start = next(list);
        // The screen shows a progress dialog while it loads the game; its texts are final only
        // once that dialog closes.
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        // With no answer yet the received-letter part is empty, which leaves only the space before
        // the question-1 text.
        assertScreen(start, " " + text(R.string.game_state_info_play_question, 1), R.string.button_play_question, R.id.pause_button);
        assertPrimaryStarts(start, GamePlayQuestionActivity_.class);
        // Pause closes the screen rather than starting another one.
        click(start, R.id.pause_button);
        assertTrue(start.isFinishing());

        // One answered: its letter, then question 2; all answered: the word.
        play("Anna", solo, 1, null);
        // letter(solo, 0) is the first entry of game_questions, and 1 is the count of letters
        // received so far.
        assertScreen(open(solo), text(R.string.game_state_info_received_letter, letter(solo, 0), 1) + " "
                + text(R.string.game_state_info_play_question, 2), R.string.button_play_question, R.id.pause_button);
        // play() resumes at questions_answered_a, here 1, so it posts question numbers 2 to 12;
        // the twelfth letter sits at index 11.
        play("Anna", solo, 11, null);
        start = open(solo);
        assertScreen(start, text(R.string.game_state_info_received_letter, letter(solo, 11), 12) + " "
                + text(R.string.game_state_info_start_puzzle), R.string.button_guess_word, R.id.pause_button);
        assertPrimaryStarts(start, GamePlayWordActivity_.class);

        // Against Bert, word guessed: waiting; nudge, review.
        post("Bert", "/game/create");
        int game = id(post("Anna", "/game/create"));
        // With "*" play() sends the letters placed by each question's position, which the helper's
        // own comment calls the right word.
        play("Anna", game, 12, "*");
        start = open(game);
        // The opponent has not played yet, so the player can only wait, nudge or check the
        // answers.
        assertScreen(start, text(R.string.game_state_info_finished_correct), R.string.button_waiting, R.id.check_button, R.id.nudge_button);
        click(start, R.id.nudge_button);
        await(() -> text(R.string.toast_nudge_sent).equals(ShadowToast.getTextOfLatestToast()));
        // The server records the nudge as an int triple that starts with the game id.
        assertArrayEquals(new int[] {game, 1, 2}, mServer.getNudges().get(0));
        click(start, R.id.check_button);
        assertEquals(GameReviewActivity_.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        // While waiting, the primary button only closes the screen.
        click(start, R.id.primary_button);
        assertTrue(start.isFinishing());

        // Word timed out: waiting, nudge.
        post("Bert", "/game/create");
        game = id(post("Anna", "/game/create"));
        // An empty word is play()'s time-out case.
        play("Anna", game, 12, "");
        assertScreen(open(game), text(R.string.game_state_info_puzzle_timed_out), R.string.button_waiting, R.id.nudge_button);
    }

    @Test
    public void finishedItTellsTheOutcomeAndOffersShareAndTheNextRound() throws Exception {
        registerAndLogin("Anna");
        register("Bert");
        // Solo: won (share with the score), not guessed, timed out.
        int game = id(post("Anna", "/game/create", "type", "SINGLEPLAYER"));
        // All twelve answers and the right word win the solo game.
        play("Anna", game, 12, "*");
        Activity start = open(game);
        assertScreen(start, text(R.string.game_state_info_solo_won), R.string.button_new_game, R.id.check_button, R.id.share_button);
        click(start, R.id.share_button);
        Intent chooser = shadowOf(start).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // 400 is the game_score that play() posts with the word guess, and the shared text carries
        // it.
        assertEquals(text(R.string.game_share_message, 400),
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        game = id(post("Anna", "/game/create", "type", "SINGLEPLAYER"));
        // A fixed twelve-letter guess that the test treats as wrong.
        play("Anna", game, 12, "ABCDEFGHIJKL");
        assertScreen(open(game), text(R.string.game_state_info_solo_lost), R.string.button_new_game, R.id.check_button);
        game = id(post("Anna", "/game/create", "type", "SINGLEPLAYER"));
        play("Anna", game, 12, "");
        assertScreen(open(game), text(R.string.game_state_info_timed_out), R.string.button_new_game, R.id.check_button);

        // Against Bert: lost, cancelled by him.
        post("Bert", "/game/create");
        game = id(post("Anna", "/game/create"));
        // The opponent guesses right and the player wrong, so the player loses and the opponent's
        // score row is shown.
        play("Bert", game, 12, "*");
        play("Anna", game, 12, "ABCDEFGHIJKL");
        start = open(game);
        assertScreen(start, text(R.string.game_state_info_lost_extended), R.string.button_new_game, R.id.check_button);
        assertEquals(View.VISIBLE, start.findViewById(R.id.opponent_score_row).getVisibility());
        post("Bert", "/game/create");
        game = id(post("Anna", "/game/create"));
        // The opponent leaves before either side has played.
        post("Bert", "/game/leave", "game_id", String.valueOf(game));
        assertScreen(open(game), text(R.string.game_state_info_canceled), R.string.button_new_game, R.id.check_button);
        // Neither guessed the word: no winner, and the list says so.
        post("Bert", "/game/create");
        game = id(post("Anna", "/game/create"));
        play("Bert", game, 12, "ABCDEFGHIJKL");
        play("Anna", game, 12, "ABCDEFGHIJKL");
        int tie = game;
        assertScreen(open(game), text(R.string.game_state_info_no_winner), R.string.button_new_game, R.id.check_button);
        Activity list = launch(GameListActivity_.intent(mContext).get());
        // rows() joins a row's visible texts with "|", so the row reads opponent nickname, round
        // title and tie state.
        assertTrue(rows(list).toString(), rows(list).contains("Bert|" + text(R.string.game_round_title, 1) + "|" + text(R.string.game_state_tie)));

        // Won round 1: the next round, a new game that carries the won game's id.
        post("Bert", "/game/create");
        game = id(post("Anna", "/game/create"));
        play("Bert", game, 12, "ABCDEFGHIJKL");
        // Only the player guesses right, which wins round 1 and offers round 2.
        play("Anna", game, 12, "*");
        start = open(game);
        assertScreen(start, text(R.string.game_state_info_won_round) + " " + text(R.string.game_state_info_play_next_round),
                R.string.button_play_round_2, R.id.check_button);
        // A list row that showed the tie offers the next round when it shows this game.
        GameView row = GameView_.build(mContext);
        // Binding the row to the tie first checks that rebinding it to the won game shows the
        // next-round container again.
        row.update(GameService_.getInstance_(mContext).getGame(tie));
        row.update(GameService_.getInstance_(mContext).getGame(game));
        assertEquals(View.VISIBLE, row.findViewById(R.id.next_round_container).getVisibility());
        click(start, R.id.primary_button);
        // peek leaves the intent queued, so next(start) can still launch the create screen from
        // it.
        IntentForResult create = shadowOf(start).peekNextStartedActivityForResult();
        assertEquals(GameCreateFragment_.class.getName(), create.intent.getStringExtra("fragmentClass"));
        assertEquals(ActivityResult.CREATE_GAME.ordinal(), create.requestCode);
        // The won game's id reaches the create screen as its GAME_ID argument.
        assertEquals(game, create.intent.getBundleExtra("fragmentArguments").getInt("GAME_ID"));
        Activity round = next(start);
        // Choosing a random opponent creates the round-2 game, after which the create screen
        // closes itself.
        click(round, R.id.button_create_game_with_random);
        await(round::isFinishing);
        // Handing its result back makes the status screen close.
        returnResult(round, start);
        assertTrue(start.isFinishing());
        // The test expects the server's next id to be the round-2 game, whose round_a is now 2.
        assertEquals(2, state("Anna", game + 1).getInt("round_a"));

        // Won round 2 and then round 3, the last: no next round.
        post("Bert", "/game/create");
        play("Bert", game + 1, 12, "ABCDEFGHIJKL");
        play("Anna", game + 1, 12, "*");
        post("Bert", "/game/create");
        // Passing game_id carries the round-2 game into round 3.
        game = id(post("Anna", "/game/create", "game_id", String.valueOf(game + 1)));
        play("Bert", game, 12, "ABCDEFGHIJKL");
        play("Anna", game, 12, "*");
        // After round 3 the primary button offers a new game, and share is shown again.
        assertScreen(open(game), text(R.string.game_state_info_won_3_rounds), R.string.button_new_game, R.id.check_button, R.id.share_button);
    }

    /** Opens the status screen of a game in the local list, and waits for the server's state. */
    private Activity open(int gameId) throws Exception {
        // The screen opens a game from the local list, so updateGameList refreshes it first;
        // call() blocks until the callback fires.
        call((Callback<Void> cb) -> GameService_.getInstance_(mContext).updateGameList(mContext, cb));
        Activity start = launch(GameStartActivity_.intent(mContext).gameId(gameId).get());
        // The dialog is captured right after launch, so the wait is on that dialog and not on a
        // later one.
        Dialog progress = ShadowDialog.getLatestDialog();
        await(() -> !progress.isShowing());
        return start;
    }

    /**
     * Reads the player's own view of the game; index follows the order of game_questions, not the
     * position field.
     */
    private String letter(int gameId, int index) throws Exception {
        return state("Anna", gameId).getJSONArray("game_questions").getJSONObject(index).getJSONObject("question").getString("letter");
    }

    /** The screen's text, its primary button's label, and which of the other buttons it shows. */
    private void assertScreen(Activity start, String text, int button, Integer... shown) {
        assertEquals(text, ((TextView) start.findViewById(R.id.top_textview)).getText().toString());
        assertEquals(text(button), ((TextView) start.findViewById(R.id.primary_button)).getText().toString());
        // Each of the four buttons must be VISIBLE when listed and GONE otherwise, so INVISIBLE
        // fails either way.
        for (int id : new int[] {R.id.pause_button, R.id.nudge_button, R.id.check_button, R.id.share_button}) {
            // shown is Integer..., so asList yields a List<Integer> whose contains() can match the
            // boxed id.
            assertEquals(java.util.Arrays.asList(shown).contains(id) ? View.VISIBLE : View.GONE, start.findViewById(id).getVisibility());
        }
    }

    private static void assertPrimaryStarts(Activity start, Class<?> type) {
        click(start, R.id.primary_button);
        // get, unlike peek, removes the intent from the queue.
        IntentForResult play = shadowOf(start).getNextStartedActivityForResult();
        assertEquals(type.getName(), play.intent.getComponent().getClassName());
        assertEquals(ActivityResult.PLAY_GAME.ordinal(), play.requestCode);
        // The defaults 0 and -1 differ, so a gameId missing from either intent fails instead of
        // matching.
        assertEquals(start.getIntent().getIntExtra("gameId", 0), play.intent.getIntExtra("gameId", -1));
    }
}
