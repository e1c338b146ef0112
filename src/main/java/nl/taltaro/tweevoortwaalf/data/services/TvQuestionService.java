/*
 * Tracks the TV question stored in SQLite, keeps it in memory and tells the rest of the app about
 * it through local broadcasts. getTvQuestionImportCallback returns the callback that runs after a
 * question import: it trims the table, reloads the first row into mActiveQuestion and sends
 * UPDATED plus START_SHOWING or STOP_SHOWING. When the question opens later, it schedules a
 * delayed start on a Handler. sendAnswer and sendDetails post to the API through doRequest, which
 * reads the JSON "status" flag. Shared preferences hold the user's contact details and the id and
 * text of the last accepted answer, which getCurrentAnswer compares with the active question.
 */
package nl.taltaro.tweevoortwaalf.data.services;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.nio.charset.Charset;
import java.sql.SQLException;
import java.util.Arrays;

import nl.taltaro.tweevoortwaalf.R;
import nl.taltaro.tweevoortwaalf.data.TvQuestionPreferences_;
import nl.taltaro.tweevoortwaalf.data.rest.RequestException;
import nl.taltaro.tweevoortwaalf.data.rest.RequestHandler;
import nl.taltaro.tweevoortwaalf.data.rest.request.builder.tvquestion.TvQuestionAnswerRequestBuilder;
import nl.taltaro.tweevoortwaalf.data.rest.request.builder.tvquestion.TvQuestionDetailsRequestBuilder;
import nl.taltaro.tweevoortwaalf.data.sqlite.DaoUtils;
import nl.taltaro.tweevoortwaalf.data.sqlite.DatabaseHelper;
import nl.taltaro.tweevoortwaalf.data.sqlite.models.TvQuestion;
import nl.taltaro.tweevoortwaalf.services.security.LoginService;
import nl.obrorex.codex.utils.InputStreamUtils;
import nl.obrorex.poetry.core.annotations.Nullable;
import nl.obrorex.poetry.core.concurrent.Callback;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.OrmLiteDao;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@EBean(scope = EBean.Scope.Singleton)
public class TvQuestionService {

    private static final Logger sLogger = LoggerFactory.getLogger(TvQuestionService.class.getName());

    /**
     * The generated subclass fills this with the application context, and broadcast uses it for
     * LocalBroadcastManager.
     */
    @RootContext
    protected Context mAppContext;

    @OrmLiteDao(helper = DatabaseHelper.class)
    protected Dao<TvQuestion, Integer> mDao;

    @Bean
    protected LoginService mLoginService;

    @Pref
    protected TvQuestionPreferences_ mTvQuestionPreferences;

    /** Contains the currently active tv question (if any) */
    private TvQuestion mActiveQuestion;

    /**
     * A Handler made with no Looper argument is tied to the Looper of the thread that constructs
     * this service, so the delayed START_SHOWING broadcast runs on that thread. Construction on a
     * thread without a Looper throws.
     */
    private Handler mHandler = new Handler();

    /**
     * Action strings for the local broadcasts sent by broadcast(); each intent carries only its
     * action, with no extras.
     */
    public static class Broadcasts {
        /** Broadcasted when the tv question has been updated */
        public static final String sUpdated = "nl.taltaro.tweevoortwaalf.data.services.TvQuestionService.UPDATED";

        /** Broadcasted when the active tv question is shown */
        public static final String sStart = "nl.taltaro.tweevoortwaalf.data.services.TvQuestionService.START_SHOWING";

        /** Broadcasted when the active tv question is no longer shown */
        public static final String sStop = "nl.taltaro.tweevoortwaalf.data.services.TvQuestionService.STOP_SHOWING";
    }

    /**
     * Immutable snapshot of the contact details for the TV question, as built by getUser.
     */
    public static class TvQuestionUser {

        public final String firstName;

        public final String lastName;

        public final String email;

        public final String city;

        public final boolean conditionsAccepted;

        public TvQuestionUser(String firstName, String lastName, String email, String city, boolean conditionsAccepted) {
            this.firstName = firstName;
            this.lastName = lastName;
            this.email = email;
            this.city = city;
            this.conditionsAccepted = conditionsAccepted;
        }
    }

    public TvQuestionUser getUser() {
        String email = mTvQuestionPreferences.email().get();
        // An empty stored email counts as missing, so the logged-in user's address is used until
        // sendDetails stores one.
        if (email == null || email.isEmpty()) {
            // Get email from logged in user
            email = mLoginService.getUser().email;
        }

        return new TvQuestionUser(
                mTvQuestionPreferences.firstName().get(), mTvQuestionPreferences.lastname().get(), email,
                mTvQuestionPreferences.city().get(), mTvQuestionPreferences.conditions().get());
    }
    /**
     * Get the last answer given to the tvquestion
     *
     * @return The answer or null if not answered yet or the current question has no answer
     */
    @Nullable
    public String getCurrentAnswer() {
        // The stored answer belongs to whichever question was answered last, and it is returned
        // only when that id equals the active question's id. Example: an active id of 8 with a
        // stored lastQuestionId of 7 gives null, so an answer to an older question does not block
        // the new one.
        return mActiveQuestion == null || mActiveQuestion.id !=
                mTvQuestionPreferences.lastQuestionId().get() ? null : mTvQuestionPreferences.lastAnswer().get();
    }

    /**
     * Retrieve whether the user has answered the current tv question
     *
     * @return Whether the user has answered the question
     */
    public boolean hasAnsweredCurrentQuestion() {
        String answer = getCurrentAnswer();
        return answer != null && !answer.isEmpty();
    }

    /**
     * Get the first question
     *
     * @return the first question
     */
    @Nullable
    private TvQuestion readTvQuestion() throws SQLException {
        // The query has no filter or order, so if several rows exist the first one the database
        // returns is taken.
        PreparedQuery<TvQuestion> query = mDao.queryBuilder()
                .prepare();

        return mDao.queryForFirst(query);
    }

    /**
     * Get the current question (if a question has been received)
     *
     * @return The current question
     */
    @Nullable
    public TvQuestion getTvQuestion() {
        return mActiveQuestion;
    }

    public boolean isTvQuestionActive() {
        TvQuestion question = getTvQuestion();
        // visible_start is in seconds, so the clock is divided down before the comparison.
        // Example: with visible_start 1000, a clock of 999,500 ms gives 999 s and the question is
        // not yet active; at 1,000,000 ms it is.
        return question != null && question.visible_start <= System.currentTimeMillis() / 1000L;
    }

    /**
     * Get the callback that is used to handle the import of the question result
     *
     * @return the callback
     */
    public Callback<Object[]> getTvQuestionImportCallback() {
        // Evaluated when the callback is requested, not when it runs, so it records whether the
        // previous question was showing before the import replaced it.
        final boolean old_question_active = isTvQuestionActive();

        return new Callback<Object[]>() {
            @Override
            public void onSuccess(Object[] updatedIds) {
                DaoUtils.deleteAllExceptIds(mDao, Arrays.copyOf(updatedIds, updatedIds.length, Integer[].class));
                // Cleared before the read, so a SQLException, which is swallowed, leaves no
                // question and leads to the STOP_SHOWING branch.
                mActiveQuestion = null;

                // The active question should be contained within mActiveQuestion
                try {
                    mActiveQuestion = readTvQuestion();
                } catch (SQLException ignored) {}

                // Stop any broadcast attempt (will be restarted by below code)
                mHandler.removeCallbacks(mBroadcastTvQuestionStart);

                // UPDATED is sent before the start or stop signal, here and in onFailure, so
                // listeners can reread the question first.
                broadcast(Broadcasts.sUpdated);

                // Send correct start/stop signals
                if (mActiveQuestion == null) {
                    broadcast(Broadcasts.sStop);
                } else {
                    // visible_start is converted to milliseconds. Example: visible_start 1,000 s
                    // with a clock of 995,000 ms leaves 5,000 ms, so START_SHOWING is posted 5 s
                    // later; a result of zero or less starts at once.
                    long time_left = mActiveQuestion.visible_start * 1000L - System.currentTimeMillis();

                    if (time_left <= 0) { // Directly start broadcasting
                        broadcast(Broadcasts.sStart);
                    } else {
                        // When a question that was already showing is replaced by one that opens
                        // later, STOP_SHOWING hides the old one until the delayed start fires.
                        if (old_question_active) {
                            broadcast(Broadcasts.sStop);
                        }
                        // Broadcast start after time_left milliseconds
                        mHandler.postDelayed(mBroadcastTvQuestionStart, time_left);
                    }
                }
            }

            @Override
            public void onFailure(Throwable caught) {
                // A failed import removes every stored question and cancels any pending start
                // before the signals go out.
                DaoUtils.deleteAll(mDao);

                mHandler.removeCallbacks(mBroadcastTvQuestionStart);

                broadcast(Broadcasts.sUpdated);
                broadcast(Broadcasts.sStop);
            }
        };
    }

    /**
     * Broadcasts that the tvquestion has been started
     */
    private Runnable mBroadcastTvQuestionStart = new Runnable() {
        // The same Runnable object is given to postDelayed and to removeCallbacks. Removal matches
        // this exact object, which is how a new import cancels a start that is still pending.
        @Override
        public void run() {
            broadcast(Broadcasts.sStart);
        }
    };

    /**
     * Send an answer to the API server
     *
     * @param context Application context
     */
    public void sendAnswer(Context context, final String answer, final Callback<Void> callback) {
        // The checks run in this order: login, an active question, no accepted answer yet, then an
        // answer of exactly 12 characters. The first check that fails is reported through
        // onFailure and nothing is sent.
        if (!mLoginService.isLoggedIn()) {
            callback.onFailure(new Exception(context.getString(R.string.error_not_logged_in)));
            return;
        }

        if (!isTvQuestionActive()) {
            callback.onFailure(new Exception(context.getString(R.string.error_no_tvquestion)));
            return;
        }

        if (hasAnsweredCurrentQuestion()) {
            callback.onFailure(new RequestException(context.getString(R.string.error_tvquestion_already_answered), -1));
            return;
        }

        if (answer.length() != 12) { // check answer for correct length
            callback.onFailure(new RequestException(context.getString(R.string.error_answer_incorrect_length), -2));
        } else {
            // This cannot be null here because isTvQuestionActive passed above. The id is copied
            // so that the value stored on success is the one that was sent, even if an import
            // replaces mActiveQuestion in the meantime.
            final int question_id = getTvQuestion().id;

            Request request = new TvQuestionAnswerRequestBuilder(
                    context, mLoginService.getSession(), question_id, answer).build();

            doRequest(context, request, new Callback<Void>() {
                @Override
                public void onSuccess(Void object) {
                    // Saved only after the server reports status true; from then on
                    // hasAnsweredCurrentQuestion returns true for this question id.
                    mTvQuestionPreferences.lastQuestionId().put(question_id);
                    mTvQuestionPreferences.lastAnswer().put(answer);
                    callback.onSuccess(object);
                }

                @Override
                public void onFailure(Throwable caught) {
                    callback.onFailure(caught);
                }
            });
        }
    }

    public void sendDetails(Context context, final String firstName, final String lastName,
                            String emailAddress, String city, final Callback<Void> callback) {
        if (!mLoginService.isLoggedIn()) {
            callback.onFailure(new Exception(context.getString(R.string.error_not_logged_in)));
            return;
        }

        // The details are saved before the question check, so getUser keeps them even when the
        // call then fails for lack of a question. Conditions are stored as true on every call.
        mTvQuestionPreferences.firstName().put(firstName);
        mTvQuestionPreferences.lastname().put(lastName);
        mTvQuestionPreferences.email().put(emailAddress);
        mTvQuestionPreferences.city().put(city);
        mTvQuestionPreferences.conditions().put(true);

        if (getTvQuestion() == null) {
            callback.onFailure(new Exception(context.getString(R.string.error_no_tvquestion)));
            return;
        }

        final int question_id = getTvQuestion().id;

        Request request = new TvQuestionDetailsRequestBuilder(context, mLoginService.getSession(),
                question_id, firstName, lastName, emailAddress, city).build();

        doRequest(context, request, callback);
    }

    /**
     * Success requires a JSON body whose "status" is true. A false status or an unreadable body is
     * reported as a retry-later failure.
     */
    private void doRequest(final Context context, Request request, final Callback<Void> callback) {
        RequestHandler request_handler = new RequestHandler(request);

        request_handler.execute(context, new Callback<Response>() {
            @Override
            public void onSuccess(Response response) {
                try {
                    // If the content type is missing or has no charset, UTF-8 is used.
                    Charset charset = response.body().contentType() != null ? response.body().contentType().charset() : null;

                    // getBoolean throws JSONException when "status" is missing or not a boolean,
                    // which ends in the retry-later failure below.
                    if (InputStreamUtils.readJsonObject(response.body().byteStream(),
                            charset != null ? charset.name() : "UTF-8").getBoolean("status")) {
                        callback.onSuccess(null);
                    } else {
                        callback.onFailure(new Exception(context.getString(R.string.error_retry_later)));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    callback.onFailure(new Exception(context.getString(R.string.error_retry_later), e));
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onFailure(new Exception(context.getString(R.string.error_retry_later), e));
                }
            }

            @Override
            public void onFailure(Throwable caught) {
                // Transport failures from the request handler are passed on unchanged, without the
                // retry-later wrapping.
                callback.onFailure(caught);
            }
        });
    }

    /**
     * Intents go through LocalBroadcastManager, so only receivers inside this app process see
     * them.
     */
    private void broadcast(String event) {
        Intent intent = new Intent(event);
        LocalBroadcastManager.getInstance(mAppContext).sendBroadcast(intent);
    }
}
