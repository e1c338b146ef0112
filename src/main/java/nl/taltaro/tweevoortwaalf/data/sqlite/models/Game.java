package nl.taltaro.tweevoortwaalf.data.sqlite.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
@JsonIgnoreProperties(ignoreUnknown = true)
public class Game {

	@DatabaseField(id = true, columnName = "_id")
	public int id;

	@DatabaseField(foreign = true, foreignAutoRefresh = true, index = true)
	public User player_a;

	@DatabaseField(foreign = true, foreignAutoRefresh = true, index = true)
	public User player_b;

	@DatabaseField
	public int score_a;

	@DatabaseField
	public int score_b;

	@DatabaseField(index = true)
	public int round_a;

	@DatabaseField(index = true)
	public int round_b;

	@DatabaseField
	public int questions_answered_a;

	@DatabaseField
	public int questions_answered_b;

	@DatabaseField
	public float time_a;

	@DatabaseField
	public float time_b;

	@DatabaseField
	public boolean answered_correct_a;

	@DatabaseField
	public boolean answered_correct_b;

	@DatabaseField
	public String local_word;

	/**
	 * Epoch milliseconds. A null start means the word phase has not begun. A null end means it is
	 * still running.
	 */
	@DatabaseField
	public Long local_word_start_time;

	@DatabaseField
	public Long local_word_end_time;

	/**
	 * Raw server strings. Parse them through GameHelper, which maps bad values to a fallback.
	 */
	@DatabaseField(index = true)
	public String substate_a;

	@DatabaseField(index = true)
	public String substate_b;

	@DatabaseField(index = true)
	public String state;

	@DatabaseField(index = true)
	public String list_name;

	@DatabaseField(index = true)
	public String type;

	@DatabaseField(index = true)
	public int expire_time;

	@ForeignCollectionField
	public ForeignCollection<GameQuestion> game_questions;

	public enum Type {
		SINGLEPLAYER,
		MULTIPLAYER
	}

	/**
	 * PRE_GAME: waiting for the opponent.
	 * PLAYING: in game: both players are about to/have started, the real playing is now going on
	 * FINISHED: the game is finished.
	 */
	public enum State {
		PRE_GAME,
		PLAYING,
		FINISHED,
		UNKNOWN;
	}


	/**
	 * The lists games are grouped in, identified by their server name.
	 */
	public enum List {
		/**
		 * Lookup matches these server names exactly. A null or unmatched name yields UNKNOWN.
		 */
		HISTORY("2/Geschiedenis"),
		ACTIVE("1/Mijn spellen"),
		INVITATIONS("0/Uitnodigingen"),
		UNKNOWN("");

		public final String mServerName;

		private List(String serverName) {
			mServerName = serverName;
		}

		public String getServerName() {
			return mServerName;
		}

		public static List getValueForServerName(String serverName) {
			for (List list : values()) {
				if (list.getServerName().equals(serverName)) {
					return list;
				}
			}
			return UNKNOWN;
		}

	}


	/*
	 *
	 * These are the substate strings as specified by the server.
	 * 
	 */
	public enum ServerSubstate {
		LOOKING_FOR_PLAYER,
		WAIT_FOR_ACCEPT,
		SINGLEPLAYER_UNSTARTED,
		QUESTIONS_A,
		WORD_A,
		WAITING_A,
		CANCELED_A,
		TIMEOUT_A,
		QUESTIONS_B,
		WORD_B,
		WAITING_B,
		CANCELED_B,
		TIMEOUT_B,
		FINISHED,
		TIMED_OUT,
		PLAYER_REFUSED,
		WON,
		WON_A,
		WON_B,
		WON_BOTH,
		NO_WINNER,
		UNKNOWN;
	}

	/*
	 * 
	 *  these are the valid substate strings as for the UI
	 * 
	 */
	public enum Substate {
		LOOKING_FOR_PLAYER,
		WAIT_FOR_ACCEPT,
		SINGLEPLAYER_UNSTARTED,
		QUESTIONS,
		WORD,
		WAITING,
		CANCELLED,
		TIMED_OUT,
		FINISHED,
		PLAYER_REFUSED,
		WON,
		LOST,
		/*
		 * A game that is finished, but neither won
		 */
		NO_WINNER,
		UNKNOWN;

	}

	@Override
	public String toString() {
		// Example: "[Game 42]".
		return String.format("[%s %d]", Game.class.getSimpleName(), id);
	}
}
