package nl.taltaro.tweevoortwaalf.data.sqlite.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import nl.obrorex.codex.utils.ObjectUtils;

@DatabaseTable
@JsonIgnoreProperties(ignoreUnknown = true)
public class User {

	/**
	 * The id is assigned, not generated. Games and sessions identify users by this value.
	 */
	@DatabaseField(id = true, columnName = "_id")
	public int id;

	@DatabaseField(index = true)
	public String nickname;

	@DatabaseField
	public String email;

	@DatabaseField
	public String avatar;

	@DatabaseField
	public String facebook_id;

	/**
	 * Is TRUE when the user is a facebook friend of a logged in user.
	 */
	@DatabaseField(index = true)
	public boolean is_friend;

	/**
	 * Is TRUE when the user resulted from a search request. Otherwise this value is false.
	 */
	@DatabaseField(index = true)
	public boolean is_search_result;

	@Override
	public String toString() {
		return ObjectUtils.objectToString(getClass(), id, nickname);
	}
}
