/*
 * Stores the TV question state declared in TvQuestionPreferences in the private SharedPreferences
 * file "TvQuestionPreferences", kept apart from the app settings file. Each read accessor returns
 * a typed field keyed by its method name. Edits go through edit() and its chainable editor fields.
 * The interface declares no defaults, so unset values read as 0, an empty string or false.
 */
package nl.taltaro.tweevoortwaalf.data;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.IntPrefEditorField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public final class TvQuestionPreferences_
    extends SharedPreferencesHelper
{


    public TvQuestionPreferences_(Context context) {
        super(context.getSharedPreferences("TvQuestionPreferences", Context.MODE_PRIVATE));
    }

    public TvQuestionPreferences_.TvQuestionPreferencesEditor_ edit() {
        return new TvQuestionPreferences_.TvQuestionPreferencesEditor_(getSharedPreferences());
    }

    public IntPrefField lastQuestionId() {
        // A fresh or cleared store reads 0 here, so an unset id cannot be told apart from a stored
        // id of 0.
        return intField("lastQuestionId", 0);
    }

    public StringPrefField lastAnswer() {
        // An unset key reads as an empty string, not null, so an unset answer and a stored empty
        // answer look the same.
        return stringField("lastAnswer", "");
    }

    public StringPrefField firstName() {
        return stringField("firstName", "");
    }

    /**
     * The key is "lastname" in lower case, unlike "firstName". The editor below uses the same
     * spelling, and values already stored depend on it staying that way.
     */
    public StringPrefField lastname() {
        return stringField("lastname", "");
    }

    public StringPrefField email() {
        return stringField("email", "");
    }

    public StringPrefField city() {
        return stringField("city", "");
    }

    public BooleanPrefField conditions() {
        // An unset key reads as false, the same as a stored false.
        return booleanField("conditions", false);
    }

    /**
     * Editor fields write to the same file the reader uses. Each key must match its accessor above
     * character for character.
     */
    public final static class TvQuestionPreferencesEditor_
        extends EditorHelper<TvQuestionPreferences_.TvQuestionPreferencesEditor_>
    {

        TvQuestionPreferencesEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        public IntPrefEditorField<TvQuestionPreferences_.TvQuestionPreferencesEditor_> lastQuestionId() {
            return intField("lastQuestionId");
        }

        public StringPrefEditorField<TvQuestionPreferences_.TvQuestionPreferencesEditor_> lastAnswer() {
            return stringField("lastAnswer");
        }

        public StringPrefEditorField<TvQuestionPreferences_.TvQuestionPreferencesEditor_> firstName() {
            return stringField("firstName");
        }

        public StringPrefEditorField<TvQuestionPreferences_.TvQuestionPreferencesEditor_> lastname() {
            return stringField("lastname");
        }

        public StringPrefEditorField<TvQuestionPreferences_.TvQuestionPreferencesEditor_> email() {
            return stringField("email");
        }

        public StringPrefEditorField<TvQuestionPreferences_.TvQuestionPreferencesEditor_> city() {
            return stringField("city");
        }

        public BooleanPrefEditorField<TvQuestionPreferences_.TvQuestionPreferencesEditor_> conditions() {
            return booleanField("conditions");
        }

    }

}
