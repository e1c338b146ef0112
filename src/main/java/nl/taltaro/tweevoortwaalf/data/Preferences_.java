/*
 * Reads and writes the three settings declared in Preferences, backed by the private
 * SharedPreferences file named "Preferences". Each read accessor builds a typed field for one key
 * with its default, so an unset key reads as 1.0, false or true. Changes go through edit(), whose
 * editor exposes the same keys as chainable fields bound to one editor.
 */
package nl.taltaro.tweevoortwaalf.data;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.FloatPrefEditorField;
import org.androidannotations.api.sharedpreferences.FloatPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;

public final class Preferences_
    extends SharedPreferencesHelper
{


    public Preferences_(Context context) {
        // The file name is fixed, so every instance in any component reads and writes the same
        // stored values.
        super(context.getSharedPreferences("Preferences", Context.MODE_PRIVATE));
    }

    public Preferences_.PreferencesEditor_ edit() {
        return new Preferences_.PreferencesEditor_(getSharedPreferences());
    }

    public FloatPrefField audioVolume() {
        return floatField("audioVolume", 1.0f);
    }

    public BooleanPrefField tutorialShown() {
        return booleanField("tutorialShown", false);
    }

    public BooleanPrefField tvQuestionPushEnabled() {
        return booleanField("tvQuestionPushEnabled", true);
    }

    /**
     * Key strings in this editor must match the read accessors above exactly, or writes land under
     * a key that no reader uses.
     */
    public final static class PreferencesEditor_
        extends EditorHelper<Preferences_.PreferencesEditor_>
    {

        PreferencesEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        public FloatPrefEditorField<Preferences_.PreferencesEditor_> audioVolume() {
            return floatField("audioVolume");
        }

        public BooleanPrefEditorField<Preferences_.PreferencesEditor_> tutorialShown() {
            return booleanField("tutorialShown");
        }

        public BooleanPrefEditorField<Preferences_.PreferencesEditor_> tvQuestionPushEnabled() {
            return booleanField("tvQuestionPushEnabled");
        }

    }

}
