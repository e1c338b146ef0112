/*
 * Lazily built singleton subclass of GameService. It wires in the login, remote configuration and
 * TV-question services plus ORMLite DAOs for games, game questions and TV questions. It then moves
 * each game operation shown here onto the background executor. Callers get control back at once,
 * and the base implementations run later on a worker thread. A throwable from a base call is
 * handed to the default uncaught exception handler.
 */
package nl.taltaro.tweevoortwaalf.data.services;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.sql.SQLException;

import nl.taltaro.tweevoortwaalf.data.sqlite.DatabaseHelper;
import nl.taltaro.tweevoortwaalf.data.sqlite.models.Game;
import nl.taltaro.tweevoortwaalf.data.sqlite.models.GameQuestion;
import nl.taltaro.tweevoortwaalf.data.sqlite.models.TvQuestion;
import nl.taltaro.tweevoortwaalf.services.security.LoginService_;
import nl.obrorex.poetry.core.annotations.Nullable;
import nl.obrorex.poetry.core.concurrent.Callback;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GameService_
    extends GameService
{

    private Context context_;
    private DatabaseHelper databaseHelper_;
    /**
     * Holds the single instance; this class sets it once and never clears it.
     */
    private static GameService_ instance_;

    private GameService_(Context context) {
        // getInstance_ passes only the application context here, so the singleton does not hold a
        // reference to a calling activity.
        context_ = context;
    }

    public static GameService_ getInstance_(Context context) {
        // The first call builds and initializes the instance; later calls return that instance and
        // ignore their context argument.
        if (instance_ == null) {
            // No notifier is current while the service is built, and the caller's notifier is then
            // restored. Creating the singleton from inside an activity's onCreate therefore leaves
            // that activity's view binding as it was.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new GameService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        mLoginService = LoginService_.getInstance_(context_);
        mRemoteConfigurationService = RemoteConfigurationService_.getInstance_(context_);
        mTvQuestionService = TvQuestionService_.getInstance_(context_);
        // The three DAOs below are all created from the DatabaseHelper obtained here.
        databaseHelper_ = OpenHelperManager.getHelper(context_, DatabaseHelper.class);
        // Each DAO is fetched in its own try. A failing SQLException is only logged and leaves
        // that field unassigned by this method, while the other DAOs are still created.
        try {
            mGameDao = databaseHelper_.getDao(Game.class);
        } catch (SQLException e) {
            Log.e("GameService_", "Could not create DAO mGameDao", e);
        }
        try {
            mGameQuestionDao = databaseHelper_.getDao(GameQuestion.class);
        } catch (SQLException e) {
            Log.e("GameService_", "Could not create DAO mGameQuestionDao", e);
        }
        try {
            mTvQuestionDao = databaseHelper_.getDao(TvQuestion.class);
        } catch (SQLException e) {
            Log.e("GameService_", "Could not create DAO mTvQuestionDao", e);
        }
    }

    @Override
    public void getGame(final int gameId, final Callback<Game> callback) {
        // Returns at once; the base getGame, and any callback it invokes directly, run later on a
        // worker thread rather than the caller's thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    GameService_.super.getGame(gameId, callback);
                } catch (Throwable e) {
                    // Hands the throwable to the default uncaught handler with the worker thread,
                    // as an uncaught exception on that thread would be reported, instead of
                    // leaving it inside the task.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    @Override
    public void updateGame(final Context context, final int gameId, final Callback<Game> callback) {
        // Same hop to the background executor, so updateGame returns before the base method has
        // used context or gameId.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    GameService_.super.updateGame(context, gameId, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    @Override
    public void playQuestion(final Context context, final Game game, @Nullable final String answer, final Callback<GameQuestion> callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    GameService_.super.playQuestion(context, game, answer, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    @Override
    public void resetQuestion(final GameQuestion question) {
        // Takes no callback, so the caller cannot tell when the reset has run. A failure surfaces
        // only through the uncaught handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    GameService_.super.resetQuestion(question);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    @Override
    public void passQuestion(final Context context, final Game game, final Callback<GameQuestion> callback) {
        // Like the other operations, this returns before the base passQuestion runs.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    GameService_.super.passQuestion(context, game, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    @Override
    public void sendWord(final Context context, final Game game, final Callback<Void> callback) {
        // The base sendWord runs later on a worker thread; the Callback<Void> carries no value,
        // only the call back itself.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    GameService_.super.sendWord(context, game, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

}
