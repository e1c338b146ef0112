/*
 * Keeps the device's copy of the user's games in step with the game server, and records the
 * player's moves locally before sending them. Server calls share one pattern: check login, build
 * an OkHttp request with the session, run it through an HttpRequestJsonPersister that imports JSON
 * paths into the ORMLite tables, then release the database helper, send a local broadcast and call
 * the caller's callback. Question play has two phases: startQuestion stamps and locks the current
 * question, then playQuestion or passQuestion store the answer and end time, and sendQuestion
 * reports them. Word guessing likewise runs startGuessingWord, guessWord, then sendWord, which
 * reads bought letters back from the stored questions.
 */
package nl.taltaro.tweevoortwaalf.data.services;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import nl.taltaro.tweevoortwaalf.R;
import nl.taltaro.tweevoortwaalf.data.rest.RequestHandler;
import nl.taltaro.tweevoortwaalf.data.rest.request.builder.game.GameAcceptRequestBuilder;
import nl.taltaro.tweevoortwaalf.data.rest.request.builder.game.GameCreateRequestBuilder;
import nl.taltaro.tweevoortwaalf.data.rest.request.builder.game.GameDeclineRequestBuilder;
import nl.taltaro.tweevoortwaalf.data.rest.request.builder.game.GameGuessWordBuilder;
import nl.taltaro.tweevoortwaalf.data.rest.request.builder.game.GameLeaveRequestBuilder;
import nl.taltaro.tweevoortwaalf.data.rest.request.builder.game.GameListRequestBuilder;
import nl.taltaro.tweevoortwaalf.data.rest.request.builder.game.GameNudgeRequestBuilder;
import nl.taltaro.tweevoortwaalf.data.rest.request.builder.game.GamePassQuestionBuilder;
import nl.taltaro.tweevoortwaalf.data.rest.request.builder.game.GamePlayQuestionBuilder;
import nl.taltaro.tweevoortwaalf.data.rest.request.builder.game.GameStateRequestBuilder;
import nl.taltaro.tweevoortwaalf.data.sqlite.DaoUtils;
import nl.taltaro.tweevoortwaalf.data.sqlite.DatabaseHelper;
import nl.taltaro.tweevoortwaalf.data.sqlite.helpers.GameHelper;
import nl.taltaro.tweevoortwaalf.data.sqlite.models.Game;
import nl.taltaro.tweevoortwaalf.data.sqlite.models.GameQuestion;
import nl.taltaro.tweevoortwaalf.data.sqlite.models.RemoteConfiguration;
import nl.taltaro.tweevoortwaalf.data.sqlite.models.TvQuestion;
import nl.taltaro.tweevoortwaalf.data.sqlite.models.User;
import nl.taltaro.tweevoortwaalf.services.security.LoginService;
import nl.obrorex.poetry.core.annotations.Nullable;
import nl.obrorex.poetry.core.concurrent.Callback;
import nl.obrorex.poetry.core.concurrent.callbacks.SuccessCallback;
import nl.obrorex.poetry.data.json.HttpRequestJsonPersister;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.OrmLiteDao;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Singleton scope gives the app one shared instance, so the mIsUpdatingGameList guard and the
 * injected DAOs are shared by every caller.
 */
@EBean(scope = EBean.Scope.Singleton)
public class GameService
{
	private static final Logger sLogger = LoggerFactory.getLogger(GameService.class);

	/**
	 * Action names for LocalBroadcastManager intents; broadcast() sends them with no extras, so
	 * receivers must re-read the database to see what changed.
	 */
	public static class Broadcasts
	{
		public static final String sUpdatedGame = "nl.taltaro.tweevoortwaalf.data.services.GameService.UPDATED_GAME";
		public static final String sAcceptedInvitation = "nl.taltaro.tweevoortwaalf.data.services.GameService.ACCEPTED_INVITATION";
		public static final String sDeclinedInvitation = "nl.taltaro.tweevoortwaalf.data.services.GameService.DECLINED_INVITATION";
		public static final String sUpdateGameListBegin = "nl.taltaro.tweevoortwaalf.data.services.GameService.UPDATE_GAME_LIST.BEGIN";
		public static final String sUpdateGameListEnd = "nl.taltaro.tweevoortwaalf.data.services.GameService.UPDATE_GAME_LIST.END";
		public static final String sBoughtLetter = "nl.taltaro.tweevoortwaalf.data.services.GameService.BOUGHT_LETTER";
	}

	@Bean
	protected LoginService mLoginService;

	@Bean
	protected RemoteConfigurationService mRemoteConfigurationService;

	@Bean
	protected TvQuestionService mTvQuestionService;

	@OrmLiteDao(helper = DatabaseHelper.class)
	protected Dao<Game, Integer> mGameDao;

	@OrmLiteDao(helper = DatabaseHelper.class)
	protected Dao<GameQuestion, Integer> mGameQuestionDao;

	@OrmLiteDao(helper = DatabaseHelper.class)
	protected Dao<TvQuestion, Integer> mTvQuestionDao;

	/**
	 * Guards updateGameList so only one list refresh runs at a time; it is set just before the
	 * request and cleared in both persist callbacks.
	 */
	protected boolean mIsUpdatingGameList = false;

	/**
	 * The intent carries only the action, and LocalBroadcastManager delivers it inside this app's
	 * process.
	 */
	private void broadcast(Context context, String status)
	{
		Intent intent = new Intent(status);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	/**
	 * Convenience overload whose callback ignores both outcomes, for callers that react only to
	 * the broadcasts.
	 */
	public void updateGameList(Context context)
	{
		updateGameList(context, new Callback<Void>() {
			@Override
			public void onSuccess(Void object)
			{
			}

			@Override
			public void onFailure(Throwable caught)
			{
			}
		});
	}

	public void updateGameList(final Context context, final Callback<Void> callback)
	{
		// A second call while a refresh is pending fails at once and sends no broadcast; the
		// pending refresh still sends UPDATE_GAME_LIST.END when it finishes.
		if (mIsUpdatingGameList)
		{
			sLogger.debug("updateGameList ignored (already updating)");
			callback.onFailure(new Exception("game list already being updated"));
			return;
		}
		sLogger.debug("updateGameList");
		if (!mLoginService.isLoggedIn())
		{
			callback.onFailure(new Exception(context.getString(R.string.error_not_logged_in)));
			// END is broadcast even though no request ran, so listeners waiting for a refresh can
			// stop waiting.
			broadcast(context, Broadcasts.sUpdateGameListEnd);
			return;
		}
		// The flag is set only after the login check, so a logged-out call never leaves it stuck
		// at true.
		mIsUpdatingGameList = true;
		// Each getHelper here is matched by a DatabaseHelper.releaseHelper in both persist
		// callbacks; dropping either release would leave the helper held after the request.
		final DatabaseHelper database_helper = DatabaseHelper.getHelper(context);
		final Request request = new GameListRequestBuilder(context, mLoginService.getSession()).build();
		final RequestHandler request_handler = new RequestHandler(request);
		final HttpRequestJsonPersister persister = new HttpRequestJsonPersister(database_helper.getWritableDatabase());

		// The callback for "data.games" receives the ids of the imported Game rows and hands them,
		// with the game DAO, to DaoUtils.deleteAllExceptIds.
		persister.addMapping("data.games", Game.class, new SuccessCallback<Object[]>()
		{
			@Override
			public void onSuccess(Object[] updatedIds)
			{
				// Arrays.copyOf with Integer[].class throws ArrayStoreException if any id is not
				// an Integer.
				final Integer[] ids = Arrays.copyOf(updatedIds, updatedIds.length, Integer[].class);
				DaoUtils.deleteAllExceptIds(mGameDao, ids);
			}
		});
		// Configuration and the upcoming TV question are imported from the same response, using
		// import callbacks supplied by their own services.
		persister.addMapping("data.config", RemoteConfiguration.class, mRemoteConfigurationService.getRemoteConfigurationImportCallback());
		persister.addMapping("data.config.upcoming_tv_question", TvQuestion.class, mTvQuestionService.getTvQuestionImportCallback());
		persister.persist(context, request_handler, new Callback<JSONObject>()
		{
			@Override
			public void onSuccess(JSONObject object)
			{
				// The flag is cleared before the caller's callback runs, so the callback may
				// itself start another refresh; END is then broadcast before UPDATED_GAME.
				DatabaseHelper.releaseHelper();
				mIsUpdatingGameList = false;
				callback.onSuccess(null);
				broadcast(context, Broadcasts.sUpdateGameListEnd);
				broadcast(context, Broadcasts.sUpdatedGame);
			}

			@Override
			public void onFailure(Throwable caught)
			{
				DatabaseHelper.releaseHelper();
				mIsUpdatingGameList = false;
				callback.onFailure(caught);
				broadcast(context, Broadcasts.sUpdateGameListEnd);
			}
		});
	}

	/**
	 * Overload for a normal game against an opponent, or tied to an existing game id; both may be
	 * null.
	 */
	public void createGame(Context context, @Nullable Integer opponentId, @Nullable Integer gameId, final Callback<Integer> callback)
	{
		createGame(context, opponentId, gameId, false, callback);
	}

	public void createSoloGame(Context context, final Callback<Integer> callback)
	{
		createGame(context, null, null, true, callback);
	}

	/**
	 * The caller gets the new game's id from the "data" mapping callback, not from the persist
	 * success callback.
	 */
	public void createGame(final Context context, @Nullable Integer opponentId, @Nullable Integer gameId, boolean soloGame, final Callback<Integer> callback)
	{
		sLogger.debug("createGame {} {}", opponentId, gameId);

		if (!mLoginService.isLoggedIn())
		{
			callback.onFailure(new Exception(context.getString(R.string.error_not_logged_in)));
			return;
		}
		final DatabaseHelper database_helper = DatabaseHelper.getHelper(context);
		// A solo game sends Game.Type.SINGLEPLAYER; otherwise the type argument is null.
		final Request request = new GameCreateRequestBuilder(context, mLoginService.getSession(), opponentId, gameId, soloGame ? Game.Type.SINGLEPLAYER : null).build();
		final RequestHandler request_handler = new RequestHandler(request);
		final HttpRequestJsonPersister persister = new HttpRequestJsonPersister(database_helper.getWritableDatabase());
		persister.addMapping("data", Game.class, new SuccessCallback<Object[]>()
		{
			@Override
			public void onSuccess(Object[] ids)
			{
				// If the import yields ids [42], the callback receives 42; if it yields no ids, it
				// fails with the create-failed message.
				if (ids.length > 0)
				{
					callback.onSuccess((Integer) ids[0]);
				}
				else
				{
					callback.onFailure(new Exception(context.getString(R.string.error_create_game_failed)));
				}
			}
		});
		persister.persist(context, request_handler, new Callback<JSONObject>()
		{
			@Override
			public void onSuccess(JSONObject object)
			{
				// Success here only releases the helper and broadcasts, because the caller's
				// callback was already called from the mapping callback.
				DatabaseHelper.releaseHelper();
				broadcast(context, Broadcasts.sUpdatedGame);
			}

			@Override
			public void onFailure(Throwable caught)
			{
				DatabaseHelper.releaseHelper();
				callback.onFailure(caught);
			}
		});
	}

	public void acceptInvitation(final Context context, Game game, final Callback<Void> callback)
	{
		sLogger.debug("acceptInvitation {}", game);
		if (!mLoginService.isLoggedIn())
		{
			callback.onFailure(new Exception(context.getString(R.string.error_not_logged_in)));
			return;
		}
		// The server reply is imported as a Game through doGameUriRequest, which also broadcasts
		// UPDATED_GAME before ACCEPTED_INVITATION is sent here.
		final Request request = new GameAcceptRequestBuilder(context, mLoginService.getSession(), game.id).build();
		doGameUriRequest(context, request, new Callback<Void>()
		{
			@Override
			public void onSuccess(Void object)
			{
				broadcast(context, Broadcasts.sAcceptedInvitation);
				callback.onSuccess(object);
			}

			@Override
			public void onFailure(Throwable caught)
			{
				callback.onFailure(caught);
			}
		});
	}

	public void declineInvitation(final Context context, Game game, final Callback<Void> callback)
	{
		sLogger.debug("declineInvitation {}", game);
		if (!mLoginService.isLoggedIn())
		{
			callback.onFailure(new Exception(context.getString(R.string.error_not_logged_in)));
			return;
		}
		// Same flow as acceptInvitation, but on success it broadcasts DECLINED_INVITATION.
		final Request request = new GameDeclineRequestBuilder(context, mLoginService.getSession(), game.id).build();
		doGameUriRequest(context, request, new Callback<Void>()
		{
			@Override
			public void onSuccess(Void object)
			{
				broadcast(context, Broadcasts.sDeclinedInvitation);
				callback.onSuccess(object);
			}

			@Override
			public void onFailure(Throwable caught)
			{
				callback.onFailure(caught);
			}
		});
	}

	/**
	 * No mapping is added, so the response body is not imported; the game is instead removed
	 * locally after the server confirms.
	 */
	public void leave(final Context context, final Game game, final Callback<Void> callback)
	{
		sLogger.debug("leave {}", game);
		if (!mLoginService.isLoggedIn())
		{
			callback.onFailure(new Exception(context.getString(R.string.error_not_logged_in)));
			return;
		}
		final DatabaseHelper database_helper = DatabaseHelper.getHelper(context);
		final Request request = new GameLeaveRequestBuilder(context, mLoginService.getSession(), game.id).build();
		final RequestHandler request_handler = new RequestHandler(request);
		final HttpRequestJsonPersister persister = new HttpRequestJsonPersister(database_helper.getWritableDatabase());
		persister.persist(context, request_handler, new Callback<JSONObject>()
		{
			@Override
			public void onSuccess(JSONObject object)
			{
				DatabaseHelper.releaseHelper();
				// UPDATED_GAME is sent before the local row is deleted, and a failed delete is
				// only printed, so the caller still gets success.
				broadcast(context, Broadcasts.sUpdatedGame);
				try
				{
					mGameDao.deleteById(game.id);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				callback.onSuccess(null);
			}

			@Override
			public void onFailure(Throwable caught)
			{
				DatabaseHelper.releaseHelper();
				callback.onFailure(caught);
			}
		});
	}

	/**
	 * AndroidAnnotations runs this on a background thread; a missing game or a DAO error reaches
	 * callback.onFailure.
	 */
	@Background
	public void getGame(int gameId, Callback<Game> callback)
	{
		try
		{
			Game game = getGame(gameId);
			callback.onSuccess(game);
		}
		catch (Exception e)
		{
			callback.onFailure(e);
		}
	}

	/**
	 * Reads only the local table and never contacts the server; an unknown id throws rather than
	 * returning null.
	 */
	public Game getGame(int gameId) throws Exception
	{
		sLogger.debug("getGame {}", gameId);
		Game game = mGameDao.queryForId(gameId);
		if (game == null)
		{
			throw new Exception("game not found");
		}
		return game;
	}

	/**
	 * Runs in the background, fetches the game's state, imports the "data" object as a Game, then
	 * re-reads the stored row through getGame so the callback receives the local copy.
	 */
	@Background
	public void updateGame(final Context context, final int gameId, final Callback<Game> callback)
	{
		sLogger.debug("updateGame {}", gameId);
		if (!mLoginService.isLoggedIn())
		{
			callback.onFailure(new Exception(context.getString(R.string.error_not_logged_in)));
			return;
		}
		final DatabaseHelper database_helper = DatabaseHelper.getHelper(context);
		final Request request = new GameStateRequestBuilder(context, mLoginService.getSession(), gameId).build();
		final RequestHandler request_handler = new RequestHandler(request);
		final HttpRequestJsonPersister persister = new HttpRequestJsonPersister(database_helper.getWritableDatabase());
		persister.addMapping("data", Game.class);
		persister.persist(context, request_handler, new Callback<JSONObject>()
		{
			@Override
			public void onSuccess(JSONObject object)
			{
				DatabaseHelper.releaseHelper();
				broadcast(context, Broadcasts.sUpdatedGame);
				getGame(gameId, callback);
			}

			@Override
			public void onFailure(Throwable caught)
			{
				DatabaseHelper.releaseHelper();
				callback.onFailure(caught);
			}
		});
	}

	/**
	 * Stamps the start time and lock only on the first call, so reopening a question keeps its
	 * original start time and timer.
	 */
	public GameQuestion startQuestion(Game game)
	{
		sLogger.debug("startQuestion {}", game);
		GameQuestion question = getCurrentGameQuestion(game);
		if (question == null)
		{
			// Null means this user has no unanswered question left in the game.
			return null;
		}
		if (question.local_start_time == null)
		{
			try
			{
				question.local_start_time = new Date().getTime();
				question.local_lock = true;
				mGameQuestionDao.update(question);
			}
			catch (SQLException e)
			{
				e.printStackTrace();
				// On a failed save the fields stay set on the in-memory object, but the caller
				// gets null.
				question = null;
			}
		}

		return question;
	}

	/**
	 * Records the answer locally without contacting the server; sendQuestion later reports it.
	 */
	@Background
	public void playQuestion(final Context context, final Game game, @Nullable String answer, final Callback<GameQuestion> callback)
	{
		sLogger.debug("playQuestion {} - answer: {}", game, answer);
		GameQuestion question = getCurrentGameQuestion(game);
		if (question == null)
		{
			callback.onFailure(new Exception("Vraag niet gevonden"));
			return;
		}
		// local_lock is set only by startQuestion, so this rejects a question that was never
		// started.
		if (!question.local_lock)
		{
			callback.onFailure(new Exception("Intern probleem: Vraag is nog niet gestart."));
			return;
		}
		question.local_answer = answer;
		question.local_end_time = new Date().getTime();
		try
		{
			mGameQuestionDao.update(question);
		}
		catch (SQLException e)
		{
			callback.onFailure(new Exception("Antwoord opslaan is mislukt"));
			return;
		}
		callback.onSuccess(question);
	}

	/**
	 * Clears the answer and end time but keeps local_start_time and local_lock, so the time
	 * already spent still counts; a failed update is ignored and only locked questions are
	 * touched.
	 */
	@Background
	public void resetQuestion(GameQuestion question)
	{
		sLogger.debug("resetQuestion {}", question);
		if (question.local_lock)
		{
			question.local_answer = null;
			question.local_end_time = null;
			try
			{
				mGameQuestionDao.update(question);
			}
			catch (SQLException e)
			{
			}
		}
	}

	/**
	 * A pass is stored as a null answer through playQuestion.
	 */
	@Background
	public void passQuestion(Context context, Game game, Callback<GameQuestion> callback)
	{
		sLogger.debug("passQuestion {}", game);
		playQuestion(context, game, null, callback);
	}

	/**
	 * Requires a locked question, computes time and score left from the local timestamps, and
	 * sends either a play or a pass request; the reply is imported as a Game.
	 */
	public void sendQuestion(Context context, Game game, GameQuestion question, final Callback<Void> callback)
	{
		sLogger.debug("sendQuestion {}", game);
		if (!mLoginService.isLoggedIn())
		{
			callback.onFailure(new Exception(context.getString(R.string.error_not_logged_in)));
			return;
		}
		if (!question.local_lock)
		{
			callback.onFailure(new Exception("Spel is niet klaar om te versturen (unlocked)"));
			return;
		}
		final User user = mLoginService.getUser();
		// Both values come from GameHelper using the locally stored question, the user and the
		// remote configuration.
		final float timeLeft = GameHelper.getTimeLocal(game, question, user);
		final int scoreLeft = GameHelper.getScoreLocal(context, game, question, user, mRemoteConfigurationService.getConfiguration());
		final Request request;
		// An answer of "abc" sends a play request, while null or "" sends a pass request with the
		// same ordering, time and score.
		if (question.local_answer != null && question.local_answer.length() > 0)
		{
			request = new GamePlayQuestionBuilder(context, mLoginService.getSession(), game.id, question.ordering, timeLeft, scoreLeft, question.local_answer).build();
		}
		else
		{
			request = new GamePassQuestionBuilder(context, mLoginService.getSession(), game.id, question.ordering, timeLeft, scoreLeft).build();
		}
		doGameUriRequest(context, request, callback);
	}

	/**
	 * Stamps the word start time once, so sendWord can later measure how long the guess took.
	 */
	public void startGuessingWord(Game game)
	{
		sLogger.debug("startGuessingWord {}", game);
		if (game.local_word_start_time == null)
		{
			try
			{
				game.local_word_start_time = new Date().getTime();
				mGameDao.update(game);
			}
			catch (SQLException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Saves the 12-letter word guess locally; null means giving up and is stored as an empty
	 * string.
	 */
	public void guessWord(Game game, @Nullable String word, Callback<Void> callback)
	{
		sLogger.debug("guessWord {}", game);
		// A word already stored means this game was already guessed, so the call succeeds without
		// changing anything.
		if (game.local_word != null)
		{
			callback.onSuccess(null);
			return;
		}
		// Only check length if the word is not null.
		if (word != null && word.length() != 12)
		{
			// For example "huis" fails here, while null skips the length check and is stored as
			// "".
			callback.onFailure(new Exception("Het woord moet 12 letters zijn."));
			return;
		}
		try
		{
			// Make sure we don't store null.
			word = word == null ? "" : word;
			game.local_word_end_time = new Date().getTime();
			game.local_word = word;
			mGameDao.update(game);
			callback.onSuccess(null);
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			callback.onFailure(new Exception("Het opslaan van je antwoord is mislukt.", e));
		}
	}

	/**
	 * Marks the question as having a bought letter; sendWord later reads this flag back. No login
	 * check or server call happens here.
	 */
	public void buyLetter(Context context, GameQuestion question, final Callback<Void> callback)
	{
		try
		{
			question.local_bought_letter = true;
			mGameQuestionDao.update(question);
			callback.onSuccess(null);
			broadcast(context, Broadcasts.sBoughtLetter);
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			callback.onFailure(e);
		}
	}

	/**
	 * Builds the word guess request from stored data: the word, the orderings of questions with
	 * bought letters, and the time and score GameHelper computes for the whole game.
	 */
	@Background
	public void sendWord(final Context context, Game game, final Callback<Void> callback)
	{
		sLogger.debug("sendWord {}", game);
		if (!mLoginService.isLoggedIn())
		{
			callback.onFailure(new Exception(context.getString(R.string.error_not_logged_in)));
			return;
		}
		// Null means guessWord has not stored anything yet; an empty string from giving up passes
		// this check.
		if (game.local_word == null)
		{
			callback.onFailure(new Exception("Antwoord is niet gevonden."));
			return;
		}
		try
		{
			// Get current player.
			final User user = mLoginService.getUser();
			// Get questions where the user has bought letters.
			List<GameQuestion> questionsWithBoughtLetters = mGameQuestionDao.queryBuilder().where().eq("game_id", game.id).and().eq("local_bought_letter", true).query();

			// If the letters of questions with ordering 2 and 5 were bought, letters_bought
			// becomes [2, 5].
			List<Integer> boughtLetters = new ArrayList<Integer>(questionsWithBoughtLetters.size());
			for (GameQuestion question : questionsWithBoughtLetters)
			{
				boughtLetters.add(question.ordering);
			}
			
			Integer[] letters_bought = new Integer[boughtLetters.size()];
			letters_bought = boughtLetters.toArray(letters_bought);

			// Get the times.
			final float time_local = GameHelper.getTimeLocal(game, null, user);
			// This value is only logged; with a start of 3000 ms and an end of 15000 ms it gives
			// 12.0 seconds.
			final double time_passed = ((double) game.local_word_end_time - game.local_word_start_time) / 1000.0;
			final int points = GameHelper.getScoreLocal(context, game, null, user, mRemoteConfigurationService.getConfiguration());
			sLogger.debug("sendWord: time server: {}, time passed: {}, letters bought: {}, result time local: {}, result points left: {}", GameHelper.getTimeServer(game, user), time_passed, letters_bought, time_local, points);
			Request request = new GameGuessWordBuilder(context, mLoginService.getSession(), game.id, game.local_word, letters_bought, time_local, points).build();
			doGameUriRequest(context, request, callback);
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			callback.onFailure(e);
		}

	}

	/**
	 * Shared path for requests that return a game: imports "data" as a Game, releases the helper,
	 * broadcasts UPDATED_GAME, then calls the callback with null.
	 */
	private void doGameUriRequest(final Context context, final Request request, final Callback<Void> callback)
	{
		final DatabaseHelper database_helper = DatabaseHelper.getHelper(context);
		final RequestHandler request_handler = new RequestHandler(request);
		final HttpRequestJsonPersister persister = new HttpRequestJsonPersister(database_helper.getWritableDatabase());
		persister.addMapping("data", Game.class);
		persister.persist(context, request_handler, new Callback<JSONObject>()
		{
			@Override
			public void onSuccess(JSONObject object)
			{
				DatabaseHelper.releaseHelper();
				broadcast(context, Broadcasts.sUpdatedGame);
				callback.onSuccess(null);
			}

			@Override
			public void onFailure(Throwable caught)
			{
				DatabaseHelper.releaseHelper();
				callback.onFailure(caught);
			}
		});
	}

	/**
	 * Picks this user's status column, then returns the question with the highest ordering whose
	 * status is not NOT_ANSWERED, or null if none exists or the query fails.
	 */
	@Nullable
	public GameQuestion getLastPlayedGameQuestion(Game game)
	{
		// Each GameQuestion row stores a separate status for player A and player B.
		final boolean isPlayerA = GameHelper.isPlayerA(game, mLoginService.getUser());
		final String field_name;
		if (isPlayerA)
		{
			field_name = "status_player_a";
		}
		else
		{
			field_name = "status_player_b";
		}
		try
		{
			return mGameQuestionDao.queryBuilder().orderBy("ordering", false).where().eq("game_id", game.id).and().ne(field_name, GameQuestion.Status.NOT_ANSWERED)
					.queryForFirst();
		}
		catch (SQLException e)
		{
			return null;
		}
	}

	/**
	 * Returns the lowest-ordering question this user has not answered yet; when orderings 1 and 2
	 * are answered and 3 is not, it returns 3.
	 */
	@Nullable
	public GameQuestion getCurrentGameQuestion(Game game)
	{
		final boolean isPlayerA = GameHelper.isPlayerA(game, mLoginService.getUser());
		final String field_name;
		if (isPlayerA)
		{
			field_name = "status_player_a";
		}
		else
		{
			field_name = "status_player_b";
		}
		try
		{
			return mGameQuestionDao.queryBuilder().orderBy("ordering", true).where().eq("game_id", game.id).and().eq(field_name, GameQuestion.Status.NOT_ANSWERED)
					.queryForFirst();
		}
		catch (SQLException e)
		{
			return null;
		}
	}

	/**
	 * Sends the request through RequestHandler directly, without a persister, so nothing is
	 * imported and no broadcast is sent.
	 */
	public void sendNudge(final Context context, final Game game, final Callback<Void> callback)
	{
		sLogger.debug("sendNudge {}", game);
		if (!mLoginService.isLoggedIn())
		{
			callback.onFailure(new Exception(context.getString(R.string.error_not_logged_in)));
			return;
		}
		Request request = new GameNudgeRequestBuilder(context, mLoginService.getSession(), game.id).build();
		final RequestHandler request_handler = new RequestHandler(request);
		request_handler.execute(context, new Callback<Response>()
		{
			@Override
			public void onSuccess(Response object)
			{
				callback.onSuccess(null);
			}

			@Override
			public void onFailure(Throwable caught)
			{
				callback.onFailure(caught);
			}
		});
	}

	/**
	 * fieldName is used as the column to sort by; a query failure yields an empty list rather than
	 * null.
	 */
	public List<GameQuestion> getQuestions(Game game, String fieldName, boolean ascending)
	{
		List<GameQuestion> result;
		try
		{
			result = mGameQuestionDao.queryBuilder().orderBy(fieldName, ascending).where().eq("game_id", game.id).query();
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			result = new ArrayList<GameQuestion>(0);
		}
		return result;
	}

	/**
	 * Returns a prepared query for games whose list_name matches the invitations list, newest
	 * expire_time first; the caller runs it.
	 */
	public PreparedQuery<Game> getQueryForInvitations() throws SQLException
	{
		return mGameDao.queryBuilder().orderBy("expire_time", false).where().eq("list_name", Game.List.INVITATIONS.getServerName()).prepare();
	}

	/**
	 * Same as the invitations query, for the active list.
	 */
	public PreparedQuery<Game> getQueryForActiveGames() throws SQLException
	{
		return mGameDao.queryBuilder().orderBy("expire_time", false).where().eq("list_name", Game.List.ACTIVE.getServerName()).prepare();
	}

	/**
	 * Same as the invitations query, for the history list.
	 */
	public PreparedQuery<Game> getQueryForFinishedGames() throws SQLException
	{
		return mGameDao.queryBuilder().orderBy("expire_time", false).where().eq("list_name", Game.List.HISTORY.getServerName()).prepare();
	}
}
