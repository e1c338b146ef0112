package nl.taltaro.tweevoortwaalf.data.sqlite.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Contains settings that are configured by the backend, e.g game specific settings and URL settings.
 */
@DatabaseTable
public class RemoteConfiguration {

	/**
	 * The only model here with a generated id. The rest take ids from the data they mirror.
	 */
	@DatabaseField(generatedId = true)
	public long id;

	/**
	 * Round times and puzzle_time are in seconds, as returned by GameHelper.getTimeTotal.
	 */
	@DatabaseField
	public int time_round_1;

	@DatabaseField
	public int time_round_2;

	@DatabaseField
	public int time_round_3;

	/**
	 * The time in seconds to wait after showing the question before points are deducted.
	 */
	@DatabaseField
	public int timer_wait_time;

	@DatabaseField
	public int points_letter;

	@DatabaseField
	public int points_to_deduct;

	/**
	 * Seconds per deduction step. It must be non-zero, because GameHelper divides by it.
	 */
	@DatabaseField
	public int interval_points_deduction;


	@DatabaseField
	public int puzzle_time;

	@DatabaseField
	public int question_to_puzzle_threshold;

	/**
	 * Number of seconds to display an introduction to the user.
	 */
	@DatabaseField
	public int introduction_wait_time;

	@DatabaseField
	public String url_colofon;

	@DatabaseField
	public String url_faq;

	@DatabaseField
	public String url_conditions;


}
