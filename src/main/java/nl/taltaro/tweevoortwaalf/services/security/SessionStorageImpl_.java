/*
 * Lazily creates a single SessionStorageImpl subclass bound to the application context and returns
 * that same object on later calls. init_ gets the DatabaseHelper from OpenHelperManager and asks
 * it for the Session DAO. If that lookup throws, the error is logged and mSessionDao stays null.
 */
package nl.taltaro.tweevoortwaalf.services.security;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.sql.SQLException;

import nl.taltaro.tweevoortwaalf.data.sqlite.DatabaseHelper;
import nl.taltaro.tweevoortwaalf.data.sqlite.models.Session;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SessionStorageImpl_
    extends SessionStorageImpl
{

    private Context context_;
    private DatabaseHelper databaseHelper_;
    private static SessionStorageImpl_ instance_;

    private SessionStorageImpl_(Context context) {
        context_ = context;
    }

    @SuppressWarnings("unchecked")
    public static SessionStorageImpl_ getInstance_(Context context) {
        if (instance_ == null) {
            // The notifier is cleared while building so this bean registers nothing with a
            // notifier some view has installed; the previous one is put back afterward.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new SessionStorageImpl_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        databaseHelper_ = OpenHelperManager.getHelper(context_,DatabaseHelper.class);
        try {
            mSessionDao = databaseHelper_.getDao(Session.class);
        } catch (SQLException e) {
            Log.e("SessionStorageImpl_", "Could not create DAO mSessionDao", e);
        }
        mContext = context_;
    }

}
