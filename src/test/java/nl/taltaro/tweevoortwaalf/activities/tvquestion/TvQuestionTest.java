/*
 * Drives the TV-question flow end to end under Robolectric against the test server in mServer. A
 * logged-in user reaches the question from the game list and submits an answer. On success the
 * screen swaps in a contact form, and its four fields and terms checkbox are sent as details. The
 * three tests share the helpers below: answer types into the answer field and fires the keyboard's
 * done action, fill writes the form in the order of sFields, and shows checks the latest dialog
 * for a text. Server state such as the current question, HTML-only replies and stored answers is
 * set and read through mServer between steps.
 */
package nl.taltaro.tweevoortwaalf.activities.tvquestion;

import android.app.Activity;
import android.app.Dialog;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import nl.taltaro.tweevoortwaalf.AppTestCase;
import nl.taltaro.tweevoortwaalf.R;
import nl.obrorex.poetry.core.concurrent.Callback;
import nl.taltaro.tweevoortwaalf.activities.game.GameListActivity_;
import nl.taltaro.tweevoortwaalf.data.services.GameService_;
import nl.taltaro.tweevoortwaalf.data.services.TvQuestionService_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The TV question: from the game list's button, an answer and then the contact form.
 */
public class TvQuestionTest extends AppTestCase {
    /**
     * Form fields in the order fill takes its values and the third test lists its error messages:
     * first name, last name, e-mail, city.
     */
    private static final int[] sFields = {R.id.firstname_edittext, R.id.lastname_edittext, R.id.email_edittext, R.id.city_edittext};

    @Test
    public void answerAndSendTheContactForm() throws Exception {
        registerAndLogin("Anna");
        // open clicks the game list's TV-question button and returns the activity that click
        // started.
        TvQuestionActivity tv = open(launch(GameListActivity_.intent(mContext).get()));
        assertTrue(findText(tv.getWindow().getDecorView(), "Welk woord van twaalf letters zoeken we vanavond?").isShown());
        answer(tv, "zonnebloemen");
        // The contact form is in place once the first-name field exists; before that only the
        // answer part is on screen.
        await(() -> tv.findViewById(R.id.firstname_edittext) != null);
        assertEquals("zonnebloemen", mServer.getTvAnswers().get(1));
        // The e-mail field is already prefilled with the registered user's address before the form
        // is filled.
        assertEquals("anna@example.nl", ((TextView) tv.findViewById(R.id.email_edittext)).getText().toString());

        fill(tv, "Anna", "de Vries", "anna@example.nl", "Utrecht");
        ((CheckBox) tv.findViewById(R.id.conditions_checkbox)).setChecked(true);
        click(tv, R.id.btnSubmit);
        // Sending has succeeded when the dialog with the sent title appears; confirming that
        // dialog is what finishes the screen, which the next wait checks.
        await(() -> shows(tv.getString(R.string.title_tvquestion_sent)));
        confirm();
        await(tv::isFinishing);
        // The stored details print as a map, so this one check covers the field names and their
        // values together.
        assertEquals("{firstName=Anna, lastName=de Vries, emailAddress=anna@example.nl, city=Utrecht}",
                mServer.getTvDetails().get(1).toString());
    }

    @Test
    public void theFormStaysWhenTurnedAndLeavingItWhileSendingShowsNothing() throws Exception {
        registerAndLogin("Anna");
        // Details sent before any question is known: there is no TV question.
        assertEquals(mContext.getString(R.string.error_no_tvquestion), ((Throwable) call((Callback<Void> cb) -> TvQuestionService_
                .getInstance_(mContext).sendDetails(mContext, "Anna", "de Vries", "anna@example.nl", "Utrecht", cb))[1]).getMessage());
        // The service only holds a question after the game list has been fetched, as the
        // no-question error just above shows for the state before it.
        call((Callback<Void> cb) -> GameService_.getInstance_(mContext).updateGameList(mContext, cb));
        ActivityController<TvQuestionActivity_> tv = tvScreen();
        answer(tv.get(), "zonnebloemen");
        await(() -> tv.get().findViewById(R.id.firstname_edittext) != null);
        // recreate runs the same teardown and rebuild as a rotation; the form must still be there
        // afterwards instead of falling back to the answer field.
        tv.recreate();
        assertNotNull(tv.get().findViewById(R.id.firstname_edittext));

        // The answer to the sent details, and on a second form a failure, arrive after the screen has gone.
        leaveWhileSending(tv, false);
        // The details reached the server even though the screen was destroyed before the reply
        // came back.
        assertEquals(1, mServer.getTvDetails().size());
        ActivityController<TvQuestionActivity_> again = tvScreen();
        // switchToDetails opens the contact form directly, because this user has already answered.
        again.get().switchToDetails();
        await(() -> again.get().findViewById(R.id.firstname_edittext) != null);
        // Passing true changes the question before the server replies, so this send fails after
        // the screen has gone.
        leaveWhileSending(again, true);
    }

    @Test
    public void wrongAnswersAndMissingDetailsGiveTheirMessages() throws Exception {
        registerAndLogin("Anna");
        ActivityController<GameListActivity_> games = Robolectric.buildActivity(GameListActivity_.class,
                GameListActivity_.intent(mContext).get()).setup();
        View button = games.get().findViewById(R.id.new_tvquestion_game_button);
        // The button is captured once; its visibility follows the question's state and is
        // rechecked after each resume.
        await(button::isShown);

        // A question not started yet: the button goes; an answer is refused.
        mServer.setTvQuestion("Straks", System.currentTimeMillis() / 1000 + 3600);
        // Pausing and resuming the game list refreshes the question; the start time is in seconds,
        // here now plus 3600, an hour ahead.
        games.pause().resume();
        await(() -> !button.isShown() && "Straks".equals(TvQuestionService_.getInstance_(mContext).getTvQuestion().title));
        Activity early = launch(TvQuestionActivity_.intent(mContext).get());
        // Opened directly, the screen still takes input, but a question that has not started yet
        // yields the no-question message.
        answer(early, "VERJAARDAGEN");
        await(() -> shows(early.getString(R.string.error_no_tvquestion)));

        // The current question: a short answer is refused.
        mServer.setTvQuestion("Nu", System.currentTimeMillis() / 1000);
        games.pause().resume();
        TvQuestionActivity tv = open(games.get());
        // KORT has four letters, while VERJAARDAGEN has the twelve that pass.
        answer(tv, "KORT");
        await(() -> shows(tv.getString(R.string.error_title_answer_incorrect_length)));
        // A reply that is not JSON: try again later.
        mServer.setHtmlOnly(true);
        answer(tv, "VERJAARDAGEN");
        // The same answer goes through once HTML-only replies are switched off, so a failed try
        // does not count as answered.
        await(() -> shows(tv.getString(R.string.error_retry_later)));
        mServer.setHtmlOnly(false);
        answer(tv, "VERJAARDAGEN");
        await(() -> tv.findViewById(R.id.firstname_edittext) != null);

        // Each empty field gives its message; unaccepted terms give theirs.
        fill(tv, "", "", "", "");
        click(tv, R.id.btnSubmit);
        // First and last name share one message; index i pairs each message with sFields[i].
        int[] messages = {R.string.error_name_missing, R.string.error_name_missing, R.string.error_email_missing, R.string.error_city_missing};
        for (int i = 0; i < sFields.length; i++) {
            assertEquals(tv.getString(messages[i]), ((TextView) tv.findViewById(sFields[i])).getError().toString());
        }
        fill(tv, "Anna", "de Vries", "anna@example.nl", "Utrecht");
        click(tv, R.id.btnSubmit);
        // With all four fields valid but the checkbox unchecked, the form stops before sending, so
        // the server holds no details.
        assertTrue(shows(tv.getString(R.string.error_conditions_not_accepted)));
        assertTrue(mServer.getTvDetails().isEmpty());

        // The terms link opens the terms page.
        TextView terms = (TextView) tv.findViewById(R.id.conditions_textview);
        ((Spanned) terms.getText()).getSpans(0, terms.length(), URLSpan.class)[0].onClick(terms);
        // Clicking the first URLSpan in the terms text starts an activity whose fragment arguments
        // carry the page URL built on the server base.
        assertEquals(mServer.getBaseUrl() + "/pages/voorwaarden.html", shadowOf(tv).getNextStartedActivity()
                .getBundleExtra("fragmentArguments").getString("url"));

        // A second answer is refused.
        Activity again = launch(TvQuestionActivity_.intent(mContext).get());
        answer(again, "VERJAARDAGEN");
        await(() -> shows(again.getString(R.string.error_title_tvquestion_already_answered)));
        // The refused second answer leaves the server with just the one answer.
        assertEquals(1, mServer.getTvAnswers().size());
    }

    /**
     * Waits until the game list shows the TV-question button; performClick returns true only when
     * a click listener ran, so a button without one fails here rather than inside next.
     */
    private static TvQuestionActivity open(Activity games) throws Exception {
        View button = games.findViewById(R.id.new_tvquestion_game_button);
        await(button::isShown);
        assertTrue(button.performClick());
        return next(games);
    }

    /**
     * setup takes the activity through create, start and resume; the controller is returned so
     * tests can recreate, pause, stop and destroy it.
     */
    private ActivityController<TvQuestionActivity_> tvScreen() {
        return Robolectric.buildActivity(TvQuestionActivity_.class, TvQuestionActivity_.intent(mContext).get()).setup();
    }

    /** Sends the filled form and closes the screen before the server answers (with a failure: the question changed). */
    private void leaveWhileSending(ActivityController<TvQuestionActivity_> tv, boolean fail) throws Exception {
        fill(tv.get(), "Anna", "de Vries", "anna@example.nl", "Utrecht");
        ((CheckBox) tv.get().findViewById(R.id.conditions_checkbox)).setChecked(true);
        // Holding mServer's lock across the click and the teardown keeps the reply back until the
        // activity is destroyed; settle then lets the pending reply or failure run against the
        // gone screen.
        synchronized (mServer) {
            click(tv.get(), R.id.btnSubmit);
            if (fail) {
                // The question changes while the send is pending, which is what makes it fail.
                mServer.setTvQuestion("Nieuw", System.currentTimeMillis() / 1000);
            }
            tv.pause().stop().destroy();
        }
        settle();
    }

    private static void answer(Activity tv, String answer) {
        EditText field = (EditText) tv.findViewById(R.id.answer_edittext);
        field.setText(answer);
        // IME_ACTION_DONE submits the answer as if the keyboard's done key had been pressed.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    /**
     * values must hold at least four entries, in sFields order; any extra ones are ignored.
     */
    private static void fill(Activity tv, String... values) {
        for (int i = 0; i < sFields.length; i++) {
            ((EditText) tv.findViewById(sFields[i])).setText(values[i]);
        }
    }

    /** Whether the dialog shown last holds this text. */
    private static boolean shows(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog is null when none has been shown yet, and a dismissed one counts as
        // not showing.
        return dialog != null && dialog.isShowing() && findText(dialog.getWindow().getDecorView(), text) != null;
    }
}
