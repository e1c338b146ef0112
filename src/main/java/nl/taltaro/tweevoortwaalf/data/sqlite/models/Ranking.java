/*
 * ORMLite table and Jackson-mapped model for one ranking entry: a user, loaded automatically
 * through the foreign key, with an indexed score and an indexed type string.
 */
package nl.taltaro.tweevoortwaalf.data.sqlite.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
@JsonIgnoreProperties(ignoreUnknown = true)
public class Ranking {

	public enum Type {
		MONTH,
		WEEK,
		PERSONAL,
		PERSONAL_SINGLEPLAYER
	}

	@DatabaseField(id = true, columnName = "_id")
	public int id;

	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	public User user;

	@DatabaseField(index = true)
	public String type;

	@DatabaseField(index = true)
	public int score;
}
