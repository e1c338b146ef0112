package nl.taltaro.tweevoortwaalf.services.security;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.sql.SQLException;

import nl.taltaro.tweevoortwaalf.data.sqlite.DatabaseHelper;
import nl.taltaro.tweevoortwaalf.data.sqlite.models.Session;
import nl.taltaro.tweevoortwaalf.data.sqlite.models.User;
import nl.taltaro.tweevoortwaalf.services.facebook.FacebookService_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LoginService_
    extends LoginService
{

    private Context context_;
    private DatabaseHelper databaseHelper_;
    private static LoginService_ instance_;

    private LoginService_(Context context) {
        context_ = context;
    }

    public static LoginService_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new LoginService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        mSessionContext = SessionContext_.getInstance_(context_);
        mFacebookService = FacebookService_.getInstance_(context_);
        databaseHelper_ = OpenHelperManager.getHelper(context_, DatabaseHelper.class);
        try {
            mUserDao = databaseHelper_.getDao(User.class);
        } catch (SQLException e) {
            Log.e("LoginService_", "Could not create DAO mUserDao", e);
        }
        try {
            mSessionDao = databaseHelper_.getDao(Session.class);
        } catch (SQLException e) {
            Log.e("LoginService_", "Could not create DAO mSessionDao", e);
        }
    }

}
