/*
 * Declares three app-wide settings for AndroidAnnotations' shared-preference support. When unset
 * they read as full 1.0 volume, tutorial not shown and TV question push enabled.
 */
package nl.taltaro.tweevoortwaalf.data;

import org.androidannotations.annotations.sharedpreferences.DefaultBoolean;
import org.androidannotations.annotations.sharedpreferences.DefaultFloat;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

@SharedPref(SharedPref.Scope.UNIQUE)
public interface Preferences {

	@DefaultFloat(1.0f)
	float audioVolume();

	@DefaultBoolean(false)
	boolean tutorialShown();

	@DefaultBoolean(true)
	boolean tvQuestionPushEnabled();

}
