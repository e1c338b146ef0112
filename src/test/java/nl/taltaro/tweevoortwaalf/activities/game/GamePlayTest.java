/*
 * Plays games through the question, word, review and web search screens, driving each Activity's
 * lifecycle by hand through ActivityControllers. Every controller is kept in mScreens so that
 * close() can destroy the ones left open, and idle() advances the main looper's clock. login()
 * sets mGames, the app's GameService, which creates games and plays or sends questions directly.
 * The server's view of a game is read back through state(). Media players are captured as they are
 * created so that playing and releasing of sounds can be checked. Timed paths are reached by
 * moving start times back in the local database and not by waiting.
 */
package nl.taltaro.tweevoortwaalf.activities.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import nl.obrorex.poetry.core.concurrent.Callback;
import nl.taltaro.tweevoortwaalf.R;
import nl.taltaro.tweevoortwaalf.data.services.GameService;
import nl.taltaro.tweevoortwaalf.data.services.GameService_;
import nl.taltaro.tweevoortwaalf.data.sqlite.DatabaseHelper;
import nl.taltaro.tweevoortwaalf.data.sqlite.models.Game;
import nl.taltaro.tweevoortwaalf.data.sqlite.models.GameQuestion;
import nl.taltaro.tweevoortwaalf.statemanager.StateManager;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Answering questions, the web search screen, guessing the word and reviewing a game, played
 * through the screens against the stand-in server. Solo game 1 has the word ZONNEBLOEMEN; its
 * questions come in the order of ANSWERS.
 */
public class GamePlayTest extends GameTestCase {
    /**
     * Entry i-1 is the right answer to question i. answerSoloGame, the review test and Bob's play
     * all index it that way.
     */
    private static final String[] ANSWERS = {"Brussel", "Zeeland", "Eiffeltoren", "Noordzee", "Nachtwacht",
            "Nijmegen", "Eend", "Oranje", "Euro", "Olifant", "Limburg", "Maan"};
    /**
     * The create listener fills this list with every media player made during a test; played() and
     * released() scan it.
     */
    private final List<ShadowMediaPlayer> mPlayers = new ArrayList<>();
    /**
     * start() adds every controller here, including ones the test later destroys itself.
     */
    private final List<ActivityController<Activity>> mScreens = new ArrayList<>();
    /**
     * Set by login(), so every helper that uses it must run after a login.
     */
    private GameService mGames;

    @Before
    public void sounds() {
        // Every sound source reports a 1000 ms duration and no preparation delay, so any sound the
        // app loads has media info.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> mPlayers.add(shadow));
    }

    /** Closes the screens left open, so that no timer of theirs fires later. */
    @After
    public void close() {
        for (ActivityController<Activity> screen : mScreens) {
            // Screens already destroyed by back() or by the test itself are skipped.
            if (!screen.get().isDestroyed()) {
                screen.pause().stop().destroy();
            }
        }
    }

    @Test
    public void questionsAreAnsweredOrPassed() throws Exception {
        ActivityController<Activity> status = soloGame();
        // The introduction first; the question after the wait time.
        click(status.get(), R.id.primary_button);
        ActivityController<Activity> question = open(status.get());
        Activity screen = question.get();
        View view = screen.findViewById(R.id.view_question_button);
        // A new question starts at a score of 500.
        assertEquals("500", text(screen.findViewById(R.id.gamescoreview), R.id.textview));
        // At 2 s the question is still hidden and its button disabled. After one more second, 3 s
        // in all, the button works, which is the wait question() uses.
        idle(2000);
        assertEquals(View.GONE, screen.findViewById(R.id.question_scrollview).getVisibility());
        assertFalse(view.isEnabled());
        idle(1000);
        click(screen, R.id.view_question_button);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.question_scrollview).getVisibility());
        assertEquals("Vraag 1", text(screen, R.id.toolbar_title_textview));
        assertEquals("Hoofdsteden", text(screen, R.id.introduction_textview));
        // Going back to the introduction hides the question again once 1000 ms have passed.
        click(screen, R.id.back_to_introduction_textview);
        idle(1000);
        assertEquals(View.GONE, screen.findViewById(R.id.question_scrollview).getVisibility());
        click(screen, R.id.view_question_button);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.question_scrollview).getVisibility());
        assertEquals("Wat is de hoofdstad van België?", text(screen, R.id.question_textview));
        // An empty answer is rejected with an error dialog, and the screen stays open.
        submit(screen, "");
        assertEquals(mContext.getString(R.string.error_no_answer), message());
        button(DialogInterface.BUTTON_POSITIVE);
        // The lower-case answer with a trailing space is the one the server later marks
        // ANSWERED_CORRECT.
        submit(screen, "brussel ");
        back(question, status);

        // Question 2, opened 30.5 s ago: the score and the timer have counted down.
        startedAgo(1, 30500);
        question = question(status);
        screen = question.get();
        // The letter row now shows question 1's letter in its first slot.
        assertEquals("B", text(screen.findViewById(R.id.question_letter_1), R.id.letter_textview));
        int points = Integer.parseInt(text(screen.findViewById(R.id.gamescoreview), R.id.textview));
        String[] time = text(screen.findViewById(R.id.gametimerview), R.id.textview).split(":");
        int left = Integer.parseInt(time[0]) * 60 + Integer.parseInt(time[1]);
        // The bounds are loose so that timing jitter passes. The time left is parsed from "m:ss",
        // so "2:05" gives 125 s.
        assertTrue(points + " points, " + left + " s left", points < 495 && points > 400 && left < 150 && left > 90);
        submit(screen, "Friesland");
        back(question, status);

        // Question 3 is passed after the confirmation; the letter row shows 1 right and 2 wrong.
        question = question(status);
        screen = question.get();
        // The wrong answer to question 2 leaves its letter slot showing "-".
        assertEquals("-", text(screen.findViewById(R.id.question_letter_2), R.id.letter_textview));
        click(screen, R.id.pass_button);
        // Declining the pass prompt must keep the question screen open.
        button(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(screen.isFinishing());
        click(screen, R.id.pass_button);
        assertEquals(mContext.getString(R.string.dialog_question_pass_confirmation), message());
        button(DialogInterface.BUTTON_POSITIVE);
        back(question, status);
        JSONObject game = state("Anna", 1);
        JSONArray questions = game.getJSONArray("game_questions");
        // game_questions is indexed from 0, so entries 0 to 2 are questions 1 to 3.
        assertEquals("ANSWERED_CORRECT", questions.getJSONObject(0).getString("status_player_a"));
        assertEquals("ANSWERED_INCORRECT", questions.getJSONObject(1).getString("status_player_a"));
        assertEquals("PASSED", questions.getJSONObject(2).getString("status_player_a"));
    }

    @Test
    public void theWordIsGuessedWithABoughtLetter() throws Exception {
        // answerSoloGame leaves question 2 wrong and question 3 passed, with all the others right.
        answerSoloGame();
        ActivityController<Activity> status = status(1);
        // The score is read before any letter is bought so that the 50-point cost can be checked.
        int score = state("Anna", 1).getInt("score_a");
        // A letter of a passed question is refused, one of an answered question is bought.
        assertEquals(mContext.getString(R.string.button_guess_word), text(status.get(), R.id.primary_button));
        click(status.get(), R.id.primary_button);
        ActivityController<Activity> word = open(status.get());
        Activity screen = word.get();
        assertTrue(played(R.raw.word));
        assertEquals("" + score, text(screen.findViewById(R.id.gamescoreview), R.id.textview));
        // Letter block 3 belongs to the passed question 3, so buying it is refused.
        click(screen, R.id.letter_block_small_3);
        assertEquals(mContext.getString(R.string.error_buy_letter_not_allowed), message());
        button(DialogInterface.BUTTON_POSITIVE);
        // Question 4 was answered right, so its letter can be bought after a confirmation titled
        // with the question's number.
        click(screen, R.id.letter_block_small_4);
        assertEquals("Letter van vraag 4 kopen", shadowOf(dialog()).getTitle().toString());
        button(DialogInterface.BUTTON_POSITIVE);
        // The 200 ms lets the screen show the lowered score before it is read.
        idle(200);
        assertEquals("" + (score - 50), text(screen.findViewById(R.id.gamescoreview), R.id.textview));
        assertEquals("N", text(screen.findViewById(R.id.positioned_letter_view_4), R.id.letter_textview));
        // A word of other than 12 letters, then the word, confirmed and sent.
        submit(screen, "ZONNEBLOEM");
        assertEquals(mContext.getString(R.string.error_answer_incorrect_length), message());
        button(DialogInterface.BUTTON_POSITIVE);
        submit(screen, "zonnebloemen");
        // The confirmation quotes the guess as typed, in lower case.
        assertEquals("Is \"zonnebloemen\" jouw antwoord?", message());
        button(DialogInterface.BUTTON_POSITIVE);
        back(word, status);
        JSONObject game = state("Anna", 1);
        assertEquals("WON_A", game.getString("substate_a"));
        // score_a equals the score minus the letter's 50, so the correct guess changes nothing
        // else in it.
        assertEquals(score - 50, game.getInt("score_a"));
        // Index 3 is question 4, the one whose letter was bought.
        assertTrue(game.getJSONArray("game_questions").getJSONObject(3).getBoolean("bought_player_a"));
    }

    @Test
    public void aFinishedGameIsReviewed() throws Exception {
        answerSoloGame();
        // The game is finished through the service alone: start guessing, guess, then send. call()
        // returns an array whose [1] is the error, null on success.
        Game game = mGames.getGame(1);
        mGames.startGuessingWord(game);
        call((Callback<Void> cb) -> mGames.guessWord(game, "ZONNEBLOEMEN", cb));
        assertEquals(null, call((Callback<Void> cb) -> mGames.sendWord(mContext, game, cb))[1]);
        ActivityController<Activity> status = status(1);

        // The answers in order with their marks, the word's letters in place.
        click(status.get(), R.id.check_button);
        Activity screen = open(status.get()).get();
        StringBuilder letters = new StringBuilder();
        // Each of the 12 positions adds its letter to the word and checks its answer view. Views
        // are found by name through id().
        for (int i = 1; i <= 12; i++) {
            letters.append(text(screen.findViewById(id("positioned_letter_view_" + i)), R.id.letter_textview));
            View answer = screen.findViewById(id("game_question_view_" + i));
            assertEquals(ANSWERS[i - 1], text(answer, R.id.bottom_textview));
            int mark = shadowOf(((ImageView) answer.findViewById(R.id.icon_imageview)).getDrawable()).getCreatedFromResId();
            // Only questions 2 (wrong) and 3 (passed) carry the false mark.
            assertEquals(i == 2 || i == 3 ? R.drawable.ic_false : R.drawable.ic_correct, mark);
            // The top text is visible with "Friesland" for question 2 and "-" for question 3, and
            // hidden on the other questions.
            assertEquals(i == 2 ? "Friesland" : i == 3 ? "-" : null, answer.findViewById(R.id.top_textview).getVisibility()
                    == View.VISIBLE ? text(answer, R.id.top_textview) : null);
        }
        assertEquals("ZONNEBLOEMEN", letters.toString());
        // Tapping an answer shows its question in a dialog titled with the question's number.
        click(screen, R.id.game_question_view_5);
        assertEquals("Vraag 5", shadowOf(dialog()).getTitle().toString());
        assertEquals("Welk beroemd schilderij van Rembrandt hangt in het Rijksmuseum?", message());
    }

    @Test
    public void timeOutsAgainstASecondAccountWaitForTheOpponent() throws Exception {
        // Bob waits for a random opponent; Anna joins his game 1 as player b.
        register("Bob");
        // Bob's random game is the only game, so it has id 1.
        post("Bob", "/game/create");
        login("Anna");
        // createGame with both arguments null asks for a random opponent, so Anna joins Bob's
        // waiting game. [0] of the call result is the game id.
        int id = (Integer) call((Callback<Integer> cb) -> mGames.createGame(mContext, null, null, cb))[0];
        ActivityController<Activity> status = status(id);

        // Anna's round time ran out while the question was open: the round timer passes it.
        startedAgo(id, 181000);
        click(status.get(), R.id.primary_button);
        back(open(status.get()), status);
        JSONObject game = state("Anna", id);
        // Anna is player b. The round is over, so her substate moves to the word, and her question
        // 1 is marked TIMEOUT.
        assertEquals("WORD_B", game.getString("substate_b"));
        assertEquals("TIMEOUT", game.getJSONArray("game_questions").getJSONObject(0).getString("status_player_b"));

        // The word's time ran out too: an empty guess is sent, and the game waits for Bob.
        Game local = mGames.getGame(id);
        mGames.startGuessingWord(local);
        // The word start time is moved 91 s back and saved, so opening the word screen finds its
        // time already spent.
        local.local_word_start_time -= 91000;
        DatabaseHelper.getHelper(mContext).getDao(Game.class).update(local);
        // Pairs with the getHelper call just above.
        DatabaseHelper.releaseHelper();
        click(status.get(), R.id.primary_button);
        back(open(status.get()), status);
        assertEquals("TIMEOUT_B", state("Anna", id).getString("substate_b"));
        // Anna has sent her word while Bob has not played, so the primary button shows the waiting
        // text.
        assertEquals(mContext.getString(R.string.button_waiting), text(status.get(), R.id.primary_button));

        // Bob plays his game out; Anna's game is then finished and lost.
        for (int i = 1; i <= 12; i++) {
            // Bob answers every question right with a timer of 170 and a score of 500, then
            // guesses the word.
            post("Bob", "/game/play", "game_id", "" + id, "question_number", "" + i, "game_timer", "170",
                    "game_score", "500", "answer", ANSWERS[i - 1]);
        }
        post("Bob", "/game/guess", "game_id", "" + id, "word", "ZONNEBLOEMEN", "game_timer", "80", "game_score", "500");
        assertEquals("WON_A", state("Anna", id).getString("substate_b"));
        // A new status screen reloads the game, and only then do the local state and the review
        // button show it as finished.
        status = status(id);
        assertEquals(Game.State.FINISHED.name(), mGames.getGame(id).state);
        assertEquals(View.VISIBLE, status.get().findViewById(R.id.check_button).getVisibility());
    }

    @Test
    public void searchTheWebDuringAQuestion() throws Exception {
        // Opens question 1 of a new solo game; its search button starts the web screen.
        ActivityController<Activity> question = question(soloGame());
        click(question.get(), R.id.search_button);
        ActivityController<Activity> search = open(question.get());
        Activity screen = search.get();
        assertEquals("Vraag 1", text(screen, R.id.toolbar_title_textview));
        // Opening the web screen plays the click sound.
        assertTrue(played(R.raw.click));
        WebView web = screen.findViewById(R.id.webview);
        ShadowWebView shadow = shadowOf(web);
        // The web view first loads the home page, which the home button must load again later.
        assertEquals("https://www.google.nl", shadow.getLastLoadedUrl());
        // A followed link stays in the screen; back, forward and home.
        String link = "https://www.google.nl/search?q=hoofdstad";
        // Returning true from shouldOverrideUrlLoading means the screen loads the link in its own
        // web view instead of handing it on.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, link));
        assertEquals(link, shadow.getLastLoadedUrl());
        // The shadow web view keeps no history of its own loads, so two entries are pushed for
        // back and forward to move between.
        shadow.pushEntryToHistory("https://www.google.nl");
        shadow.pushEntryToHistory(link);
        click(screen, R.id.button_navigate_back);
        assertEquals("https://www.google.nl", web.getOriginalUrl());
        click(screen, R.id.button_navigate_forward);
        assertEquals(link, web.getOriginalUrl());
        click(screen, R.id.button_home);
        assertEquals("https://www.google.nl", shadow.getLastLoadedUrl());
        // Stop rings the bell and goes back to the question; the click sound is released.
        click(screen, R.id.button_stop);
        assertTrue(played(R.raw.bell));
        assertTrue(screen.isFinishing());
        // Pausing the screen must stop and release every click player, leaving all of them in END.
        search.pause();
        assertFalse(played(R.raw.click));
        assertTrue(released(R.raw.click));
        // A game that is not there closes the screen.
        assertTrue(launch(GameSearchActivity_.intent(mContext).gameId(99).get()).isFinishing());
    }

    @Test
    public void aStateEnteredFromAnEnterRunnableStaysCurrent() {
        StateManager<Thread.State> states = new StateManager<>();
        // Entering RUNNABLE runs a transition to TERMINATED from inside the outer transition. The
        // outer transition must not put RUNNABLE back once it returns.
        states.onEnter(Thread.State.RUNNABLE, () -> states.transition(Thread.State.TERMINATED)).start(Thread.State.NEW);
        states.transition(Thread.State.RUNNABLE);
        assertEquals(Thread.State.TERMINATED, states.getState());
    }

    @Test
    public void aFailedSendOffersRetryAndIsSentWhenTheScreenComesBack() throws Exception {
        ActivityController<Activity> status = soloGame();
        ActivityController<Activity> question = question(status);
        // With the server unavailable, sending the answer fails.
        mServer.setUnavailable(true);
        submit(question.get(), "Brussel");
        // The failure dialog cannot be dismissed, so the user can only retry it.
        assertFalse(shadowOf(dialog()).isCancelable());
        assertEquals(mContext.getString(R.string.button_retry), dialog().getButton(DialogInterface.BUTTON_POSITIVE).getText());
        assertTrue(message().startsWith(mContext.getString(R.string.error_send_game_failed)));
        button(DialogInterface.BUTTON_POSITIVE);
        // A retry while the server is still down shows the same failure again.
        assertTrue(message().startsWith(mContext.getString(R.string.error_send_game_failed)));
        // The user leaves; when the screen comes back the recorded answer is sent.
        question.pause().stop().destroy();
        mServer.setUnavailable(false);
        click(status.get(), R.id.primary_button);
        question = open(status.get());
        // The reopened question screen sends the recorded answer and closes on its own, and the
        // server then marks question 1 correct.
        await(question.get()::isFinishing);
        assertEquals("ANSWERED_CORRECT", state("Anna", 1).getJSONArray("game_questions").getJSONObject(0).getString("status_player_a"));

        // The question screen opened twice: the answer in the one left has no started question.
        click(status.get(), R.id.primary_button);
        // Two clicks start two question screens for the same question, and open() takes their
        // intents in order.
        click(status.get(), R.id.primary_button);
        ActivityController<Activity> first = open(status.get());
        ActivityController<Activity> second = open(status.get());
        // The second screen sends first and succeeds, so the first has no started question left,
        // and its submit shows the saving error.
        submit(second.get(), "Zeeland");
        await(second.get()::isFinishing);
        submit(first.get(), "Zeeland");
        assertTrue(message().startsWith(mContext.getString(R.string.error_saving_game)));
    }

    // ------------------------------------------------------------------------------- helpers

    /** Logs the player in and loads the game list, as the app's first screen does. */
    private void login(String nickname) throws Exception {
        registerAndLogin(nickname);
        mGames = GameService_.getInstance_(mContext);
        // The game list must load without error so that the local database holds the player's
        // games before any game is opened.
        assertEquals(null, call((Callback<Void> cb) -> mGames.updateGameList(mContext, cb))[1]);
    }

    /** Anna's new solo game 1 (the word ZONNEBLOEMEN), on its status screen. */
    private ActivityController<Activity> soloGame() throws Exception {
        login("Anna");
        // [0] of the call result is the new game's id, which is 1 in a fresh test.
        return status((Integer) call((Callback<Integer> cb) -> mGames.createSoloGame(mContext, cb))[0]);
    }

    /**
     * Anna's solo game 1 with its questions answered through the app's GameService, as the question
     * screen does: 2 wrong, 3 passed, the rest right.
     */
    private void answerSoloGame() throws Exception {
        login("Anna");
        call((Callback<Integer> cb) -> mGames.createSoloGame(mContext, cb));
        // Each pass reloads game 1 and starts its next question. It answers "Friesland" at index 1
        // (wrong), null at index 2 (a pass) and the right answer elsewhere, then sends it and
        // asserts no error.
        for (int i = 0; i < 12; i++) {
            Game game = mGames.getGame(1);
            mGames.startQuestion(game);
            String answer = i == 1 ? "Friesland" : i == 2 ? null : ANSWERS[i];
            GameQuestion question = (GameQuestion) call((Callback<GameQuestion> cb) -> mGames.playQuestion(mContext, game, answer, cb))[0];
            assertEquals(null, call((Callback<Void> cb) -> mGames.sendQuestion(mContext, game, question, cb))[1]);
        }
    }

    private ActivityController<Activity> status(int id) throws Exception {
        ActivityController<Activity> status = start(GameStartActivity_.intent(mContext).gameId(id).get());
        // The status screen counts as ready once no progress dialog is showing.
        await(this::notBusy);
        return status;
    }

    /** From the status screen: the question screen, its question shown after the introduction. */
    private ActivityController<Activity> question(ActivityController<Activity> status) throws Exception {
        click(status.get(), R.id.primary_button);
        ActivityController<Activity> question = open(status.get());
        // The 3000 ms covers the introduction's wait, after which the view question button works.
        idle(3000);
        click(question.get(), R.id.view_question_button);
        return question;
    }

    /** Starts what the activity started last, keeping its controller to drive its life. */
    private ActivityController<Activity> open(Activity from) throws Exception {
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so successive calls yield the
        // screens in the order they were started, and null until one is started.
        await(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return start(started[0]);
    }

    @SuppressWarnings("unchecked")
    private ActivityController<Activity> start(Intent intent) throws Exception {
        ActivityController<Activity> screen = Robolectric.buildActivity(
                (Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
        mScreens.add(screen);
        idle(0);
        return screen;
    }

    /** Waits until the screen has sent its result and closed, then shows the status screen again. */
    private void back(ActivityController<Activity> screen, ActivityController<Activity> status) throws Exception {
        await(screen.get()::isFinishing);
        // The finished screen is destroyed, and the status screen is paused and resumed so that it
        // reloads the game as it would on return.
        screen.pause().stop().destroy();
        status.pause().resume();
        await(this::notBusy);
    }

    private boolean notBusy() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Busy means the newest dialog is a ProgressDialog that is still showing.
        return !(dialog instanceof ProgressDialog && dialog.isShowing());
    }

    /** Starts the current question of the game as the screen does, the given time ago. */
    private void startedAgo(int gameId, long millis) throws Exception {
        // startQuestion records the question's start. Moving local_start_time back and saving it
        // makes the screen see that much time as already gone.
        GameQuestion question = mGames.startQuestion(mGames.getGame(gameId));
        question.local_start_time -= millis;
        DatabaseHelper.getHelper(mContext).getDao(GameQuestion.class).update(question);
        DatabaseHelper.releaseHelper();
    }

    private static void submit(Activity screen, String text) {
        EditText answer = screen.findViewById(R.id.answer_edittext);
        answer.setText(text);
        // The IME send action submits the answer as the keyboard's send key would, and idle(0)
        // runs the handling the screen posts.
        answer.onEditorAction(EditorInfo.IME_ACTION_SEND);
        idle(0);
    }

    /** The dialog on screen, waiting for it (progress dialogs aside). */
    private static AlertDialog dialog() throws Exception {
        await(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // ProgressDialog extends AlertDialog, so it has to be excluded by name.
            return dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing();
        });
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void button(int which) throws Exception {
        dialog().getButton(which).performClick();
        // The click's handling is posted, so the looper is run before the caller checks anything.
        idle(0);
    }

    private static String message() throws Exception {
        return shadowOf(dialog()).getMessage().toString();
    }

    private boolean played(int sound) {
        for (ShadowMediaPlayer player : mPlayers) {
            // True when some player made for this raw resource is currently started.
            if (player.getSourceResId() == sound && player.getState() == ShadowMediaPlayer.State.STARTED) {
                return true;
            }
        }
        return false;
    }

    private boolean released(int sound) {
        for (ShadowMediaPlayer player : mPlayers) {
            // True only when every player made for this resource has reached END, which is also
            // true when none was made.
            if (player.getSourceResId() == sound && player.getState() != ShadowMediaPlayer.State.END) {
                return false;
            }
        }
        return true;
    }

    private int id(String name) {
        // getIdentifier returns 0 when no view id has that name.
        return mContext.getResources().getIdentifier(name, "id", mContext.getPackageName());
    }

    private static void idle(long millis) {
        // Advances the main looper's clock by millis and runs every task due by then; 0 runs only
        // those due now.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
