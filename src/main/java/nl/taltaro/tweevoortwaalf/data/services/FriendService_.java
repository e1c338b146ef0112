/*
 * Creates the shared FriendService on first request and fills in what it needs: the login and
 * Facebook service instances, an ORMLite database helper and the User DAO. Later calls to
 * getInstance_ return the same object.
 */
package nl.taltaro.tweevoortwaalf.data.services;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.sql.SQLException;

import nl.taltaro.tweevoortwaalf.data.sqlite.DatabaseHelper;
import nl.taltaro.tweevoortwaalf.data.sqlite.models.User;
import nl.taltaro.tweevoortwaalf.services.facebook.FacebookService_;
import nl.taltaro.tweevoortwaalf.services.security.LoginService_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FriendService_ extends FriendService {
    private static FriendService_ instance_;
    private Context context_;
    private DatabaseHelper databaseHelper_;

    private FriendService_(Context context) {
        context_ = context;
    }

    public static FriendService_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current view-change notifier is set aside while the instance is built and
            // restored afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // It keeps the application context rather than the caller's, so the long-lived
            // singleton does not hold on to an activity.
            instance_ = new FriendService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        mLoginService = LoginService_.getInstance_(context_);
        mFacebookService = FacebookService_.getInstance_(context_);
        databaseHelper_ = OpenHelperManager.getHelper(context_, DatabaseHelper.class);
        try {
            mUserDao = databaseHelper_.getDao(User.class);
        } catch (SQLException e) {
            // If the DAO cannot be created, the error is only logged and mUserDao stays null.
            Log.e("FriendService_", "Could not create DAO mUserDao", e);
        }
    }
}
