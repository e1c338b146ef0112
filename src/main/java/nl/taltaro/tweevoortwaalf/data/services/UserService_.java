/*
 * Lazily builds one process-wide instance of the user data service, giving it the login service
 * and an ORMLite DAO for User. The first call's application context is kept, and later calls
 * return the same instance and ignore their context. The static view notifier is cleared while the
 * instance is built and restored afterwards, so nothing created in init_ can attach to a notifier
 * that some fragment has made current during its onCreate.
 */
package nl.taltaro.tweevoortwaalf.data.services;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.sql.SQLException;

import nl.taltaro.tweevoortwaalf.data.sqlite.DatabaseHelper;
import nl.taltaro.tweevoortwaalf.data.sqlite.models.User;
import nl.taltaro.tweevoortwaalf.services.security.LoginService_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UserService_
    extends UserService
{

    private Context context_;
    private DatabaseHelper databaseHelper_;
    private static UserService_ instance_;

    private UserService_(Context context) {
        context_ = context;
    }

    public static UserService_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new UserService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        mLoginService = LoginService_.getInstance_(context_);
        // OpenHelperManager hands out one shared helper per process. If getDao throws
        // SQLException, the failure is only logged, mUserDao is left unassigned and construction
        // still completes.
        databaseHelper_ = OpenHelperManager.getHelper(context_, DatabaseHelper.class);
        try {
            mUserDao = databaseHelper_.getDao(User.class);
        } catch (SQLException e) {
            Log.e("UserService_", "Could not create DAO mUserDao", e);
        }
    }

}
