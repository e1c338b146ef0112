/*
 * ORMLite table of titled entries keyed by an integer _id, with an indexed visible_start column.
 */
package nl.taltaro.tweevoortwaalf.data.sqlite.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class TvQuestion {

	@DatabaseField(id = true, columnName = "_id")
	public int id;

	@DatabaseField
	public String title;

	@DatabaseField(index = true)
	public int visible_start;
}
