/*
 * Builds the single TvQuestionService on first use, bound to the application context. It fills the
 * injected fields: the preferences wrapper, the login service singleton, the TvQuestion DAO from
 * an OpenHelperManager helper, and mAppContext.
 */
package nl.taltaro.tweevoortwaalf.data.services;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.sql.SQLException;

import nl.taltaro.tweevoortwaalf.data.TvQuestionPreferences_;
import nl.taltaro.tweevoortwaalf.data.sqlite.DatabaseHelper;
import nl.taltaro.tweevoortwaalf.data.sqlite.models.TvQuestion;
import nl.taltaro.tweevoortwaalf.services.security.LoginService_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TvQuestionService_
    extends TvQuestionService
{
    private Context context_;

    private TvQuestionService_(Context context) {
        context_ = context;
    }

    public static TvQuestionService_ getInstance_(Context context) {
        // Later calls reuse the stored instance and ignore their context argument.
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // The superclass field initializers run in this constructor call as well, so mHandler
            // is tied to the Looper of whichever thread makes this first getInstance_ call.
            instance_ = new TvQuestionService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private static TvQuestionService_ instance_;

    private void init_() {
        mTvQuestionPreferences = new TvQuestionPreferences_(context_);
        mLoginService = LoginService_.getInstance_(context_);
        databaseHelper_ = OpenHelperManager.getHelper(context_, DatabaseHelper.class);
        try {
            mDao = databaseHelper_.getDao(TvQuestion.class);
        } catch (SQLException e) {
            // A DAO failure is only logged, and mDao then stays null for the queries and import
            // callbacks.
            Log.e("TvQuestionService_", "Could not create DAO mDao", e);
        }
        mAppContext = context_;
    }

    private DatabaseHelper databaseHelper_;
}
