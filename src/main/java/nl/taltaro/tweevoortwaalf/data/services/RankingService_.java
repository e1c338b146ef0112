/*
 * Builds the single RankingService on first use, bound to the application context. It fills in the
 * login service singleton and the Ranking DAO, which comes from a DatabaseHelper obtained through
 * OpenHelperManager.
 */
package nl.taltaro.tweevoortwaalf.data.services;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.sql.SQLException;

import nl.taltaro.tweevoortwaalf.data.sqlite.DatabaseHelper;
import nl.taltaro.tweevoortwaalf.data.sqlite.models.Ranking;
import nl.taltaro.tweevoortwaalf.services.security.LoginService_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RankingService_
    extends RankingService
{
    private Context context_;

    private RankingService_(Context context) {
        context_ = context;
    }

    /**
     * Later calls return the stored instance and ignore their context argument. The view-change
     * notifier is set to null while the bean is built and restored afterwards.
     */
    public static RankingService_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new RankingService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private static RankingService_ instance_;

    private void init_() {
        mLoginService = LoginService_.getInstance_(context_);
        databaseHelper_ = OpenHelperManager.getHelper(context_, DatabaseHelper.class);
        try {
            mRankingDao = databaseHelper_.getDao(Ranking.class);
        } catch (SQLException e) {
            // A DAO failure is only logged, and mRankingDao then stays null for every later query.
            Log.e("RankingService_", "Could not create DAO mRankingDao", e);
        }
    }

    private DatabaseHelper databaseHelper_;
}
