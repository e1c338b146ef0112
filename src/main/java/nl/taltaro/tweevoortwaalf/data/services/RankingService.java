/*
 * Keeps a local SQLite copy of the player rankings and exposes it as an ORMLite query.
 * updateRankings checks the login state and builds a rankings request with the session. It hands
 * that request to an HttpRequestJsonPersister, which maps the "data.highscores" part of the
 * response onto Ranking rows; a mapping callback then receives the ids that were written. The DAO
 * and login service are filled in by the generated subclass, so the instance comes from
 * RankingService_.getInstance_.
 */
package nl.taltaro.tweevoortwaalf.data.services;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.squareup.okhttp.Request;

import java.sql.SQLException;
import java.util.Arrays;

import nl.taltaro.tweevoortwaalf.R;
import nl.taltaro.tweevoortwaalf.data.rest.RequestHandler;
import nl.taltaro.tweevoortwaalf.data.rest.request.builder.rankings.RankingsRequestBuilder;
import nl.taltaro.tweevoortwaalf.data.sqlite.DaoUtils;
import nl.taltaro.tweevoortwaalf.data.sqlite.DatabaseHelper;
import nl.taltaro.tweevoortwaalf.data.sqlite.models.Ranking;
import nl.taltaro.tweevoortwaalf.services.security.LoginService;
import nl.obrorex.poetry.core.concurrent.Callback;
import nl.obrorex.poetry.core.concurrent.callbacks.SuccessCallback;
import nl.obrorex.poetry.data.json.HttpRequestJsonPersister;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.OrmLiteDao;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Caching service for rankings
 */
@EBean(scope = EBean.Scope.Singleton)
public class RankingService {

    private static final Logger sLogger = LoggerFactory.getLogger(RankingService.class);

    @OrmLiteDao(helper = DatabaseHelper.class)
    protected Dao<Ranking, Integer> mRankingDao;

    @Bean
    protected LoginService mLoginService;

    /**
     * Get a query for all cached rankings
     *
     * @param context Application context
     * @param type Ranking type
     * @return The query
     */
    public PreparedQuery<Ranking> getRankingsQuery(Context context, Ranking.Type type) throws SQLException {
        // Filters by type and sorts by score with ascending set to false, so the highest score
        // comes first. Nothing is executed here; the caller runs the prepared query.
        return mRankingDao.queryBuilder()
                .orderBy("score", false)
                .where()
                .eq("type", type)
                .prepare();
    }

    /**
     * Update the cached rankings from the API server
     *
     * @param context Application context
     * @param callback Callback
     */
    public void updateRankings(final Context context, final Callback<Void> callback) {
        sLogger.debug("updateRankings");

        // Without a login the call ends at once through onFailure, with no network request; the
        // caller never gets a thrown exception for this case.
        if (!mLoginService.isLoggedIn()) {
            callback.onFailure(new Exception(context.getString(R.string.error_not_logged_in)));
            return;
        }

        // Create request
        final DatabaseHelper database_helper = DatabaseHelper.getHelper(context);

        final Request request = new RankingsRequestBuilder(context, mLoginService.getSession()).build();

        RequestHandler request_handler = new RequestHandler(request);

        // The persister writes into the writable database of the helper obtained with getHelper
        // above. Both persist callbacks below call releaseHelper, pairing each outcome with that
        // one getHelper call.
        HttpRequestJsonPersister json_persister = new HttpRequestJsonPersister(database_helper.getWritableDatabase());
        json_persister.addMapping("data.highscores", Ranking.class, new SuccessCallback<Object[]>() {
            @Override
            public void onSuccess(Object[] updatedIds) {
                // Arrays.copyOf with Integer[].class turns the Object[] of written ids into the
                // Integer[] that matches the DAO's key type; an element that is not an Integer
                // would raise ArrayStoreException. The ids then go to DaoUtils.deleteAllExceptIds
                // together with the ranking DAO.
                DaoUtils.deleteAllExceptIds(mRankingDao, Arrays.copyOf(updatedIds, updatedIds.length, Integer[].class));
            }
        });

        json_persister.persist(context, request_handler, new Callback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject object) {
                // Releasing here and in onFailure keeps the helper count balanced whichever way
                // the request ends.
                DatabaseHelper.releaseHelper();
                callback.onSuccess(null);
            }

            @Override
            public void onFailure(Throwable caught) {
                DatabaseHelper.releaseHelper();
                callback.onFailure(caught);
            }
        });
    }

}
