/*
 * Creates the one RemoteConfigurationService on first use with the application context. It gives
 * the service the RemoteConfiguration DAO from a DatabaseHelper obtained via OpenHelperManager.
 */
package nl.taltaro.tweevoortwaalf.data.services;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.sql.SQLException;

import nl.taltaro.tweevoortwaalf.data.sqlite.DatabaseHelper;
import nl.taltaro.tweevoortwaalf.data.sqlite.models.RemoteConfiguration;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RemoteConfigurationService_
    extends RemoteConfigurationService
{
    private Context context_;

    private RemoteConfigurationService_(Context context) {
        context_ = context;
    }

    public static RemoteConfigurationService_ getInstance_(Context context) {
        // Later calls return the stored instance and ignore their context argument. The
        // view-change notifier is swapped for null while the bean is built and then restored.
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new RemoteConfigurationService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private static RemoteConfigurationService_ instance_;

    private void init_() {
        databaseHelper_ = OpenHelperManager.getHelper(context_, DatabaseHelper.class);
        try {
            mRemoteConfigurationDao = databaseHelper_.getDao(RemoteConfiguration.class);
        } catch (SQLException e) {
            // If the DAO cannot be created the error is only logged, leaving
            // mRemoteConfigurationDao null for getConfiguration and for the import callback.
            Log.e("RemoteConfigurationService_", "Could not create DAO mRemoteConfigurationDao", e);
        }
    }

    private DatabaseHelper databaseHelper_;
}
