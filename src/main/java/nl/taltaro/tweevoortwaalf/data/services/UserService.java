/*
 * Handles user data in two ways. Registration, password reset and profile edits are sent to the
 * server through RequestHandler, while lookups read the local User table through the ORMLite dao.
 * Profile edits and searches first check LoginService and report a failure through the callback if
 * no one is logged in. Both open a DatabaseHelper and release it in each callback branch. A search
 * first clears the old result flags and rows, then flags the returned users and deletes any other
 * flagged rows.
 */
package nl.taltaro.tweevoortwaalf.data.services;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import nl.taltaro.tweevoortwaalf.R;
import nl.taltaro.tweevoortwaalf.data.rest.RequestHandler;
import nl.taltaro.tweevoortwaalf.data.rest.request.builder.user.EmailRegisterRequestBuilder;
import nl.taltaro.tweevoortwaalf.data.rest.request.builder.user.ResetPasswordRequestBuilder;
import nl.taltaro.tweevoortwaalf.data.rest.request.builder.user.UpdateProfileRequestBuilder;
import nl.taltaro.tweevoortwaalf.data.rest.request.builder.user.UserSearchRequestBuilder;
import nl.taltaro.tweevoortwaalf.data.sqlite.DaoUtils;
import nl.taltaro.tweevoortwaalf.data.sqlite.DatabaseHelper;
import nl.taltaro.tweevoortwaalf.data.sqlite.models.User;
import nl.taltaro.tweevoortwaalf.services.security.LoginService;
import nl.obrorex.poetry.core.annotations.Nullable;
import nl.obrorex.poetry.core.concurrent.Callback;
import nl.obrorex.poetry.core.concurrent.callbacks.UiThreadCallback;
import nl.obrorex.poetry.data.json.HttpRequestJsonPersister;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.OrmLiteDao;
import org.json.JSONObject;

/**
 * A service which handles all user related data.
 */
@EBean(scope = EBean.Scope.Singleton)
public class UserService {

    /**
     * Local broadcast action sent after a profile edit has been persisted, so listeners can reload
     * user data.
     */
    public static final String BROADCAST_UPDATED_USERS = "nl.taltaro.tweevoortwaalf.data.services.UserService.UPDATED.USERS";

    /**
     * User dao keyed by Integer id, injected through DatabaseHelper and used for both lookups and
     * the search-result flag updates.
     */
    @OrmLiteDao(helper = DatabaseHelper.class)
    protected Dao<User, Integer> mUserDao;

    /**
     * Supplies the login state and session for authenticated requests, and stores credentials
     * after a profile edit.
     */
    @Bean
    protected LoginService mLoginService;

    /**
     * The server response is discarded, so the caller's callback gets null on success. Results
     * arrive through UiThreadCallback hooks, unlike resetPassword, which passes a plain Callback.
     */
    public void register(final Context context, String email,
                         String password, String username, @Nullable File profilePicture, final Callback<Void> callback) {
        Request request = new EmailRegisterRequestBuilder(context, email, password, username, profilePicture).build();
        RequestHandler request_handler = new RequestHandler(request);
        request_handler.execute(context, new UiThreadCallback<Response>() {
            @Override
            public void onSuccessUiThread(Response object) {
                // the registration was successful, so call the success callback
                callback.onSuccess(null);
            }

            @Override
            public void onFailureUiThread(Throwable caught) {
                callback.onFailure(caught);
            }
        });
    }

    /**
     * Returns null both when no row has this id and when the query throws, so callers cannot tell
     * a missing user from a database error.
     */
    public User getUser(int id) {
        User result;
        try {
            result = mUserDao.queryForId(id);
        } catch (SQLException e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    /**
     * Ids with no matching row are left out, and a repeated id yields its row once. A SQL error
     * gives an empty list rather than null.
     */
    public List<User> getUsers(List<Integer> userIds) {
        List<User> result;
        try {
            result = mUserDao.queryBuilder().where().in("_id", userIds).query();
        } catch (SQLException e) {
            e.printStackTrace();
            result = new ArrayList<User>(0);
        }
        return result;
    }

    /**
     * The response body is ignored, and only success or failure is passed on to the caller's
     * callback.
     */
    public void resetPassword(final Context context,
                              String email,
                              final Callback<Void> callback) {

        final Request request = new ResetPasswordRequestBuilder(context, email).build();
        final RequestHandler request_handler = new RequestHandler(request);

        request_handler.execute(context, new Callback<Response>() {
            @Override
            public void onSuccess(Response object) {
                callback.onSuccess(null);
            }

            @Override
            public void onFailure(Throwable caught) {
                callback.onFailure(caught);
            }
        });
    }

    public void editProfile(final Context context, @Nullable String email, @Nullable String password, @Nullable File avatar, final Callback<Void> callback) {

        // Fails at once with a localized message before any request or database work is done.
        if (!mLoginService.isLoggedIn()) {
            callback.onFailure(new Exception(context.getString(R.string.error_not_logged_in)));
        } else {
            Request request = new UpdateProfileRequestBuilder(context, mLoginService.getSession())
                    .setEmail(email)
                    .setPassword(password)
                    .setAvatar(avatar)
                    .build();
            RequestHandler request_handler = new RequestHandler(request);

            // The helper comes from OpenHelperManager and must be released once; each persist
            // callback branch does so.
            DatabaseHelper database_helper = DatabaseHelper.getHelper(context);
            HttpRequestJsonPersister persister = new HttpRequestJsonPersister(database_helper.getWritableDatabase());
            // Maps the response's "data" object onto User rows, so the server's version of the
            // profile overwrites the local row.
            persister.addMapping("data", User.class);
            persister.persist(context, request_handler, new Callback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject object) {
                    DatabaseHelper.releaseHelper();
                    // Stores the same email and password values that were sent in the request,
                    // which may be null.
                    mLoginService.updateCredentials(email, password);

                    // Sent only after the rows are written, so receivers read the updated user.
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(BROADCAST_UPDATED_USERS));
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

    /**
     * Search users by a term.
     *
     * @param context  the current context.
     * @param term     the term to search.
     * @param callback the callback to return when the search has been performed.
     */
    public void search(final Context context, String term, final Callback<Object[]> callback) {
        if (!mLoginService.isLoggedIn()) {
            callback.onFailure(new Exception(context.getString(R.string.error_not_logged_in)));
        } else {
            DatabaseHelper database_helper = DatabaseHelper.getHelper(context);
            Request request = new UserSearchRequestBuilder(
                    context,
                    mLoginService.getSession(),
                    term
            ).build();
            RequestHandler request_handler = new RequestHandler(request);

            // The steps run in order before the request is sent. Friends lose their search flag
            // first, so the delete with an empty exclusion array removes every other flagged row
            // but keeps friends. Old results are therefore gone even if the request later fails.
            HttpRequestJsonPersister persister = new HttpRequestJsonPersister(database_helper.getWritableDatabase());
            // friends are no longer marked as search results
            unmarkFriendsAsSearchResults();
            // remove the current search results
            deleteAllSearchedUsersExcept(new Integer[0]);
            // Map the returned data to the User class
            persister.addMapping("data.users", User.class, new Callback<Object[]>() {
                // The mapped objects are used as _id values. For example, result {3,5} flags rows
                // 3 and 5, and any other flagged row is then deleted. The caller gets null, not
                // the results, and must read the local table.
                @Override
                public void onSuccess(Object[] result) {
                    // flag the users as the result of the user search
                    setUsersAsSearchResults(result);

                    // and delete the old search results
                    deleteAllSearchedUsersExcept(result);

                    DatabaseHelper.releaseHelper();
                    callback.onSuccess(null);
                }

                @Override
                public void onFailure(Throwable caught) {
                    // The helper is released on failure too, so every getHelper call in this
                    // method is matched by a release.
                    DatabaseHelper.releaseHelper();
                    callback.onFailure(caught);
                }
            });
            // execute the request and persist the response
            persister.persist(context, request_handler);
        }
    }

    /**
     * Sets is_search_result to true for every row whose _id is in the array; the affected count is
     * ignored.
     */
    private void setUsersAsSearchResults(Object[] ids) {
        DaoUtils.updateFieldForIds(mUserDao, ids, "_id", "is_search_result", true);
    }

    /**
     * Deletes all locally stored search results, except the given ids.
     *
     * @param ids the ids that should not be deleted.
     */
    private void deleteAllSearchedUsersExcept(Object[] ids) {
        // Both conditions must hold. With ids {3,5} and flagged rows 3, 4 and 5, only row 4 is
        // deleted, and unflagged rows are never touched. SQL errors are printed and swallowed.
        try {
            DeleteBuilder<User, Integer> delete_builder = mUserDao.deleteBuilder();
            delete_builder.where().notIn("_id", ids).and().eq("is_search_result", true);
            delete_builder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets all users that are currently friends of the logged in users as non search results.
     */
    private void unmarkFriendsAsSearchResults() {
        // Clearing the flag on rows with is_friend true keeps friends out of
        // deleteAllSearchedUsersExcept, so they stay stored while search results are replaced.
        try {
            // find the friends of the currently logged in user
            UpdateBuilder<User, Integer> update_builder = mUserDao.updateBuilder();
            update_builder.where().eq("is_friend", true);

            // set them as non search results
            update_builder.updateColumnValue("is_search_result", false);
            mUserDao.update(update_builder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
