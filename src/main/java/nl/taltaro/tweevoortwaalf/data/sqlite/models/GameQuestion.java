/*
 * ORMLite table and Jackson-mapped model for one question within a game. It links a Game and a
 * Question and holds each player's letter, status, answer and purchase flag, plus local-only
 * answer, lock and timing state. Status strings go through getStatus, which maps null or any
 * non-Status name to UNKNOWN.
 */
package nl.taltaro.tweevoortwaalf.data.sqlite.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
@JsonIgnoreProperties(ignoreUnknown = true)
public class GameQuestion {

	@DatabaseField(id = true, columnName = "_id")
	public String id;

	@DatabaseField(foreign = true, foreignAutoRefresh = true, index = true)
	public Game game;

	@DatabaseField(foreign = true, foreignAutoRefresh = true, index = true)
	public Question question;

	@DatabaseField
	public String letter_player_a;

	@DatabaseField
	public String letter_player_b;

	@DatabaseField
	public String status_player_a;

	@DatabaseField
	public String status_player_b;

	@DatabaseField
	public String answer_player_a;

	@DatabaseField
	public String answer_player_b;

	@DatabaseField
	public boolean bought_player_a;

	@DatabaseField
	public boolean bought_player_b;

	@DatabaseField
	public String local_answer;

	/*
	 * Indicates that the question was temporarily locked the last
	 * time we tried to send an answer.
	 */
	@DatabaseField
	public boolean local_lock;

	@DatabaseField(index = true)
	public int position;

	/* The ordering of the questions as sent by the server. */
	@DatabaseField(index = true)
	public int ordering;

	/**
	 * Epoch milliseconds, compared against Date.getTime in GameHelper; a start time with no end
	 * time marks the question as still running.
	 */
	@DatabaseField
	public Long local_start_time;

	@DatabaseField
	public Long local_end_time;

	/**
	 * Boxed, so it can be null; localBoughtLetter reads null as false. GameHelper.getScoreLocal
	 * counts the rows where this is true to deduct letter points.
	 */
	@DatabaseField
	public Boolean local_bought_letter;

	public enum Status {
		NOT_ANSWERED,
		ANSWERED_CORRECT,
		ANSWERED_INCORRECT,
		PASSED,
		TIMEOUT,
		UNKNOWN;
	}

	public boolean localBoughtLetter() {
		return local_bought_letter != null && local_bought_letter;
	}

	private static Status getStatus(String status) {
		try {
			return Status.valueOf(status);
		} catch (Exception e) {
		}
		return Status.UNKNOWN;
	}

	public Status getStatusPlayerA() {
		return getStatus(status_player_a);
	}

	public Status getStatusPlayerB() {
		return getStatus(status_player_b);
	}
}
