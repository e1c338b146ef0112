/*
 * Derives the local user's view of a stored Game. Each per-player accessor calls isPlayerA to
 * choose the a or b column for the given user. The type, state and substate string columns are
 * parsed into enums with fallback defaults, and the server substate is folded into the coarser UI
 * Substate. Displayed score and remaining time come from the server values, adjusted by the local
 * start and end timestamps on the game or current question and by RemoteConfiguration timing
 * settings, so they change as wall-clock time passes. During the word phase, getScoreLocal also
 * opens the database helper to count bought letters.
 */
package nl.taltaro.tweevoortwaalf.data.sqlite.helpers;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.Date;

import nl.taltaro.tweevoortwaalf.data.sqlite.DatabaseHelper;
import nl.taltaro.tweevoortwaalf.data.sqlite.models.Game;
import nl.taltaro.tweevoortwaalf.data.sqlite.models.GameQuestion;
import nl.taltaro.tweevoortwaalf.data.sqlite.models.RemoteConfiguration;
import nl.taltaro.tweevoortwaalf.data.sqlite.models.User;
import nl.obrorex.poetry.core.annotations.Nullable;

public class GameHelper {


	/**
	 * Returns player_b when the user is player A and player_a otherwise, so a user in neither slot
	 * gets player_a.
	 */
	public static User getOpponent(Game game, User user) {
		return isPlayerA(game, user) ? game.player_b : game.player_a;
	}

	/**
	 * A null or unrecognised type string makes valueOf throw, and the catch turns both cases into
	 * MULTIPLAYER.
	 */
	public static Game.Type getType(Game game) {
		try {
			return Game.Type.valueOf(game.type);
		} catch (Exception e) {
		}
		return Game.Type.MULTIPLAYER;
	}

	/**
	 * Parses the state the same way, with UNKNOWN as the fallback; every PLAYING check below then
	 * treats an UNKNOWN state as not playing.
	 */
	public static Game.State getState(Game game) {
		try {
			return Game.State.valueOf(game.state);
		} catch (Exception e) {
		}
		return Game.State.UNKNOWN;
	}

	private static Game.ServerSubstate getServerSubstate(String substate) {
		try {
			return Game.ServerSubstate.valueOf(substate);
		} catch (Exception e) {
		}
		return Game.ServerSubstate.UNKNOWN;
	}

	public static Game.ServerSubstate getServerSubstate(Game game, User user) {
		return isPlayerA(game, user) ? getServerSubstate(game.substate_a) : getServerSubstate(game.substate_b);
	}
	
	/**
	 * Merges the _A/_B server variants into one UI value. TIMEOUT_A, TIMEOUT_B and TIMED_OUT all
	 * become TIMED_OUT, WON and WON_BOTH become WON, and WON_A/WON_B are resolved against the user
	 * and the game type.
	 */
	public static Game.Substate getSubstate(Game game, User user) {
		Game.Substate substate;
		switch (getServerSubstate(game, user)) {
			case LOOKING_FOR_PLAYER:
				substate = Game.Substate.LOOKING_FOR_PLAYER;
				break;
			case WAIT_FOR_ACCEPT:
				substate = Game.Substate.WAIT_FOR_ACCEPT;
				break;
			case SINGLEPLAYER_UNSTARTED:
				substate = Game.Substate.SINGLEPLAYER_UNSTARTED;
				break;
			case QUESTIONS_A:
			case QUESTIONS_B:
				substate = Game.Substate.QUESTIONS;
				break;
			case WORD_A:
			case WORD_B:
				substate = Game.Substate.WORD;
				break;
			case WAITING_A:
			case WAITING_B:
				substate = Game.Substate.WAITING;
				break;
			case CANCELED_A:
			case CANCELED_B:
				substate = Game.Substate.CANCELLED;
				break;
			case TIMEOUT_A:
			case TIMEOUT_B:
				substate = Game.Substate.TIMED_OUT;
				break;
			case FINISHED:
				substate = Game.Substate.FINISHED;
				break;
			case TIMED_OUT:
				substate = Game.Substate.TIMED_OUT;
				break;
			case PLAYER_REFUSED:
				substate = Game.Substate.PLAYER_REFUSED;
				break;
			case WON_A:
				/*
				 * Singleplayer: If player_a has won, the local player always won
				 * Multiplayer: if player_a has won, it can be the local or the other player
				 * */
				substate = (getType(game) == Game.Type.SINGLEPLAYER || game.player_a.id == user.id) ? Game.Substate.WON : Game.Substate.LOST;
				break;
			case WON_B:
				/*
				 * Singleplayer: If player_b has won, the local player always lost
				 * Multiplayer: if player_b has won, it can be the local or the other player
				 * */
				substate = (getType(game) != Game.Type.SINGLEPLAYER && game.player_b.id == user.id) ? Game.Substate.WON : Game.Substate.LOST;
				break;
			case WON:
			case WON_BOTH:
				substate = Game.Substate.WON;
				break;
			case NO_WINNER:
				substate = Game.Substate.NO_WINNER;
				break;
			case UNKNOWN:
				substate = Game.Substate.UNKNOWN;
				break;
			default:
				substate = Game.Substate.UNKNOWN;
				break;
		}
		return substate;
	}

	public static Game.List getList(Game game) {
		return Game.List.getValueForServerName(game.list_name);
	}

	
	public static int getRound(Game game, User user) {
		return isPlayerA(game, user) ? game.round_a : game.round_b;
	}


	/**
	 * The user counts as player A only when player_a is set and the ids match; otherwise every a/b
	 * accessor here reads the b column.
	 */
	public static boolean isPlayerA(Game game, User user) {
		return game.player_a != null && game.player_a.id == user.id;
	}

	public static int getQuestionsAnswered(Game game, User user) {
		return isPlayerA(game, user) ? game.questions_answered_a : game.questions_answered_b;
	}

	/**
	 * Get the server score of the local user in a running game. This is a delayed score.
	 */
	public static int getScore(Game game, User user) {
		return isPlayerA(game, user) ? game.score_a : game.score_b;
	}

	/**
	 * Get the time the local user still has to answer a question.
	 */
	public static float getTime(Game game, User user) {
		return isPlayerA(game, user) ? game.time_a : game.time_b;
	}

	/**
	 * Fraction of the free wait period used on a running question, capped at 1: 5 s after
	 * local_start_time with timer_wait_time 10 gives 0.5. It is 0 unless the game is PLAYING and
	 * the question has started but not ended.
	 */
	public static float getScoreWaitTimeFactor(Game game, GameQuestion question, RemoteConfiguration config) {
		float value;
		Game.State state = GameHelper.getState(game);
		if (Game.State.PLAYING.equals(state) && question != null) {
			if (question.local_start_time != null && question.local_end_time == null) {
				long timeNow = new Date().getTime();
				long timeSinceStart = timeNow - question.local_start_time;
				float timeSinceStartInS = (float) timeSinceStart / 1000L;

				value = timeSinceStartInS / config.timer_wait_time;
				value = Math.min(1f, value);
			} else {
				value = 0f;
			}
		} else {
			value = 0f;
		}
		return value;
	}

	/**
	 * Calculate the local score to display to the user.
	 */
	public static int getScoreLocal(Context context, Game game, @Nullable GameQuestion question, User user, RemoteConfiguration config) {
		int result;
		Game.State state = GameHelper.getState(game);
		// For a running question, points are deducted only after timer_wait_time seconds, then
		// points_to_deduct per full interval_points_deduction seconds, floored at 0. With wait 10,
		// interval 5, deduct 2 and score 100, 27 s elapsed gives 17 s over, 3 intervals and 94.
		if (Game.State.PLAYING.equals(state) && question != null && question.local_start_time != null) {
			if (question.local_end_time == null) {
				long timeNow = new Date().getTime();
				long secondsSinceStart = (timeNow - question.local_start_time) / 1000L;
				if (secondsSinceStart > config.timer_wait_time) {
					long secondsSinceDeductionStart = secondsSinceStart - config.timer_wait_time;
					// Get the exact amount of time units (points to deduct) since the first point was deducted.
					long unitsWithDeduction = secondsSinceDeductionStart / config.interval_points_deduction;
					long deduction = unitsWithDeduction * config.points_to_deduct;
					result = (int) Math.max(0L, getScore(game, user) - deduction);
				} else {
					result = getScore(game, user);
				}
			} else {
				// For an answered question the same deduction is frozen at local_end_time. Here
				// the wait is subtracted in milliseconds before truncating, so 27.5 s taken gives
				// 17 s over, and max(0) means answers within the wait lose nothing.
				long secondsSinceEnd = Math.max(0L,
						question.local_end_time - question.local_start_time - (config.timer_wait_time * 1000L))
						/ 1000L;

				// Get the exact amount of time units (points to deduct) since the first point was deducted.
				long unitsWithDeduction = secondsSinceEnd / config.interval_points_deduction;
				long deduction = unitsWithDeduction * config.points_to_deduct;

				result = (int) Math.max(0L, GameHelper.getScore(game, user) - deduction);
			}
		} else if (Game.Substate.WORD.equals(GameHelper.getSubstate(game, user))) {
			DatabaseHelper dbHelper = DatabaseHelper.getHelper(context);
			try {

				Dao<GameQuestion, String> gameQuestionDao = dbHelper.getDao(GameQuestion.class);
				int lettersBought = (int) gameQuestionDao.queryBuilder().where().eq("game_id", game.id)
						.and().eq("local_bought_letter", true).countOf();

				int deduction = lettersBought * config.points_letter;
				result = GameHelper.getScore(game, user) - deduction;
			} catch (SQLException e) {
				e.printStackTrace();
				result = GameHelper.getScore(game, user);
			} finally {
				// Runs in finally so the getHelper call above is always paired with a release,
				// however the try ends.
				DatabaseHelper.releaseHelper();
			}
		} else {
			result = GameHelper.getScore(game, user);
		}
		return result;
	}


	/**
	 * Reads the same per-player server time column as getTime.
	 */
	public static float getTimeServer(Game game, User user) {
		return isPlayerA(game, user) ? game.time_a : game.time_b;
	}

	/**
	 * The time left to the user to solve the puzzle or answer the current question.
	 */
	public static float getTimeLocal(Game game, @Nullable GameQuestion question, User user) {
		float timeLost = 0f;
		Game.State state = GameHelper.getState(game);
		if (Game.State.PLAYING.equals(state)) {
			// Word timing takes precedence: once local_word_start_time is set, the question's
			// timestamps are ignored.
			if (game.local_word_start_time != null) {
				if (game.local_word_end_time == null) {
					long timeNow = new Date().getTime();
					timeLost = (float) (timeNow - game.local_word_start_time) / 1000f;
				} else {
					timeLost = (float) (game.local_word_end_time - game.local_word_start_time) / 1000f;
				}
			} else if (question != null && question.local_start_time != null) {
				if (question.local_end_time == null) {
					long timeNow = new Date().getTime();
					timeLost = (float) (timeNow - question.local_start_time) / 1000f;
				} else {
					long timeLostMs = question.local_end_time - question.local_start_time;
					timeLost = (float) timeLostMs / 1000f;
				}
			}
		}

		// Server time minus the locally elapsed seconds, floored at 0: 60 s with 12.5 s elapsed
		// leaves 47.5. Outside PLAYING nothing is subtracted.
		float result = getTimeServer(game, user) - timeLost;
		return Math.max(0f, result);
	}

	/**
	 * Total seconds for the current phase: puzzle_time in WORD, the per-round time in QUESTIONS
	 * for rounds 1 to 3, and -1 for any other substate or round.
	 */
	public static int getTimeTotal(Game game, User user, RemoteConfiguration config) {
		int timeSec = -1;
		Game.Substate substate = getSubstate(game, user);
		switch (substate) {
			case WORD:
				timeSec = config.puzzle_time;
				break;
			case QUESTIONS:
				switch (getRound(game, user)) {
					case 1:
						timeSec = config.time_round_1;
						break;
					case 2:
						timeSec = config.time_round_2;
						break;
					case 3:
						timeSec = config.time_round_3;
						break;
				}
				break;
		}
		return timeSec;
	}

	public static boolean answeredCorrect(Game game, User user) {
		return isPlayerA(game, user) ? game.answered_correct_a : game.answered_correct_b;
	}
}
