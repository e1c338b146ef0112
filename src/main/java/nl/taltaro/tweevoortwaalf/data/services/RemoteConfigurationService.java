package nl.taltaro.tweevoortwaalf.data.services;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;

import java.sql.SQLException;
import java.util.Arrays;

import nl.taltaro.tweevoortwaalf.data.sqlite.DaoUtils;
import nl.taltaro.tweevoortwaalf.data.sqlite.DatabaseHelper;
import nl.taltaro.tweevoortwaalf.data.sqlite.models.RemoteConfiguration;
import nl.obrorex.poetry.core.annotations.Nullable;
import nl.obrorex.poetry.core.concurrent.Callback;
import nl.obrorex.poetry.core.concurrent.callbacks.SuccessCallback;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.OrmLiteDao;

/**
 * Singleton that reads the cached RemoteConfiguration and prunes stale rows after an import.
 */
@EBean(scope = EBean.Scope.Singleton)
public class RemoteConfigurationService {

    @OrmLiteDao(helper = DatabaseHelper.class)
    protected Dao<RemoteConfiguration, Long> mRemoteConfigurationDao;

    /**
     * Get the current RemoteConfiguration
     *
     * @return The configuration
     */
    @Nullable
    private RemoteConfiguration readConfiguration() throws SQLException {
        // The query has no ordering. If several rows exist, the database decides which row comes
        // first.
        PreparedQuery<RemoteConfiguration> query = mRemoteConfigurationDao.queryBuilder()
                .prepare();

        return mRemoteConfigurationDao.queryForFirst(query);
    }

    /**
     * Get the configuration object
     *
     * @return The configuration object
     */
    @Nullable
    public RemoteConfiguration getConfiguration() {
        // A SQLException is printed and produces null, the same as an empty table.
        RemoteConfiguration configuration = null;
        try {
            configuration = readConfiguration();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return configuration;
    }

    /**
     * Get the callback that gets called when the remote configuration has been imported
     *
     * @return The callback
     */
    public Callback<Object[]> getRemoteConfigurationImportCallback() {
        // Every row whose "id" is not among the imported ids is deleted. The ids must be Long
        // values for the Long[] copy to succeed.
        return new SuccessCallback<Object[]>() {
            @Override
            public void onSuccess(Object[] updatedIds) {
                DaoUtils.deleteAllExceptIds(mRemoteConfigurationDao, "id",
                        Arrays.copyOf(updatedIds, updatedIds.length, Long[].class));
            }
        };
    }
}
