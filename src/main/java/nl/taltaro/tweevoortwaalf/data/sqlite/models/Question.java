/*
 * ORMLite table and Jackson-mapped model for a question's text, answer, letter and introduction,
 * keyed by a string _id and referenced from GameQuestion.question.
 */
package nl.taltaro.tweevoortwaalf.data.sqlite.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable
public class Question {

	@DatabaseField(id = true, columnName = "_id")
	public String id;

	@DatabaseField
	public String question;

	@DatabaseField
	public String answer;

	@DatabaseField
	public String letter;

	@DatabaseField
	public String introduction;
}
