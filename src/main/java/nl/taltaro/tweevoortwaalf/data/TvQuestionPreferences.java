/*
 * Declares persisted state for a TV question entry: the last question id and answer, contact
 * details and a conditions flag.
 */
package nl.taltaro.tweevoortwaalf.data;

import org.androidannotations.annotations.sharedpreferences.SharedPref;

@SharedPref(SharedPref.Scope.UNIQUE)
public interface TvQuestionPreferences {

	int lastQuestionId();

	String lastAnswer();

	String firstName();

	String lastname();

	String email();

	String city();

	boolean conditions();

}
