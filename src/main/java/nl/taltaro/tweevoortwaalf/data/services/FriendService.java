/*
 * Keeps the local User table's friend flags in step with the server, and adds or removes single
 * friends. For a Facebook session, getFriends first fetches the Facebook friends, then posts them
 * in the friend list request. The JSON under "data.friends" is persisted as User rows, those users
 * are flagged as friends, and every other flagged friend is deleted. addFriend and removeFriend
 * send one request each and, on success, flip is_friend on the given user and save it through the
 * shared user DAO. Every result reaches the caller through a Callback.
 */
package nl.taltaro.tweevoortwaalf.data.services;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import nl.taltaro.tweevoortwaalf.data.rest.RequestHandler;
import nl.taltaro.tweevoortwaalf.data.rest.request.builder.friend.FriendAddRequestBuilder;
import nl.taltaro.tweevoortwaalf.data.rest.request.builder.friend.FriendListRequestBuilder;
import nl.taltaro.tweevoortwaalf.data.rest.request.builder.friend.FriendRemoveRequestBuilder;
import nl.taltaro.tweevoortwaalf.data.sqlite.DaoUtils;
import nl.taltaro.tweevoortwaalf.data.sqlite.DatabaseHelper;
import nl.taltaro.tweevoortwaalf.data.sqlite.models.User;
import nl.taltaro.tweevoortwaalf.services.facebook.FacebookService;
import nl.taltaro.tweevoortwaalf.services.facebook.FacebookUser;
import nl.taltaro.tweevoortwaalf.services.security.LoginService;
import nl.obrorex.poetry.core.concurrent.Callback;
import nl.obrorex.poetry.data.json.HttpRequestJsonPersister;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.OrmLiteDao;

/**
 * Singleton scope means every caller shares the injected LoginService, FacebookService and user
 * DAO.
 */
@EBean(scope = EBean.Scope.Singleton)
public class FriendService {

    @Bean
    protected LoginService mLoginService;

    @Bean
    protected FacebookService mFacebookService;

    @OrmLiteDao(helper = DatabaseHelper.class)
    protected Dao<User, Integer> mUserDao;

    /**
     * Gets a list of all friends, from Facebook and TwoForTwelve
     *
     * @param context  Context
     * @param callback Callback
     */
    public void getFriends(final Context context, final Callback<Object[]> callback) {

        // Facebook user
        if (mLoginService.getSession().isFacebookSession()) {

            // Get Facebook friends
            mFacebookService.getFriends(new Callback<List<FacebookUser>>() {
                @Override
                public void onSuccess(List<FacebookUser> object) {
                    // The Facebook list is passed on unchanged to the server lookup. A Facebook
                    // failure ends the call there, and the server is never asked.
                    getFriends(context, object, callback);
                }

                @Override
                public void onFailure(Throwable t) {
                    callback.onFailure(t);
                }
            });
        } else {

            // Get friends without any Facebook users
            getFriends(context, new ArrayList<FacebookUser>(0), callback);
        }
    }

    /**
     * Get friends from TwoForTwelve API
     *
     * @param context       Context
     * @param facebookUsers Facebook users
     * @param callback      Callback
     */
    public void getFriends(final Context context, List<FacebookUser> facebookUsers, final Callback<Object[]> callback) {

        // Use facebook users to get TwoForTwelve friends
        final DatabaseHelper database_helper = DatabaseHelper.getHelper(context);

        // Build request
        final Request request = new FriendListRequestBuilder(context, mLoginService.getSession(), facebookUsers)
                .build();

        // The handler is not executed here; it is handed to the persister below.
        RequestHandler request_handler = new RequestHandler(request);

        // The helper obtained with getHelper above is released in both callback branches below, so
        // each acquire is paired with one release.
        HttpRequestJsonPersister persister = new HttpRequestJsonPersister(database_helper.getWritableDatabase());
        // Rows under the "data.friends" path are mapped to User. The array this callback receives
        // is treated as user ids by both helpers below.
        persister.addMapping("data.friends", User.class, new Callback<Object[]>() {
            @Override
            public void onSuccess(Object[] object) {

                // Mark the given users as friends and delete all other friends
                setUsersAsFriends(object);
                // Example: local friends 1, 2 and 3 with a response of 2 and 4. Rows 2 and 4 are
                // flagged where they exist, then 1 and 3 are deleted because they are still
                // flagged but absent from the list.
                deleteAllFriendsExcept(object);

                // Done
                DatabaseHelper.releaseHelper();
                // The caller receives null, not the friend list, so it has to read the friends
                // back from the database.
                callback.onSuccess(null);
            }

            @Override
            public void onFailure(Throwable t) {
                DatabaseHelper.releaseHelper();
                t.printStackTrace();
                callback.onFailure(t);
            }
        });

        // The outcome is reported only through the mapping callback above.
        persister.persist(context, request_handler);
    }

    /**
     * Add a user to my friends list
     *
     * @param context
     * @param user
     * @param callback
     */
    public void addFriend(Context context, final User user, final Callback<User> callback) {

        // Build request
        final Request request = new FriendAddRequestBuilder(context, mLoginService.getSession(), user.id)
                .build();

        final RequestHandler request_handler = new RequestHandler(request);
        request_handler.execute(context, new Callback<Response>() {
            @Override
            public void onSuccess(Response object) {

                // A database error is only printed. The caller is still told the add succeeded and
                // gets the user with is_friend already set to true in memory.
                try {
                    user.is_friend = true;
                    mUserDao.update(user);
                } catch (SQLException e) {
                    e.printStackTrace();
                }

                callback.onSuccess(user);
            }

            @Override
            public void onFailure(Throwable t) {
                callback.onFailure(t);
            }
        });
    }

    /**
     * Remove a user from my friends list
     *
     * @param context
     * @param user
     * @param callback
     */
    public void removeFriend(Context context, final User user, final Callback<User> callback) {

        // Build request
        final Request request = new FriendRemoveRequestBuilder(context, mLoginService.getSession(), user.id)
                .build();

        final RequestHandler request_handler = new RequestHandler(request);
        request_handler.execute(context, new Callback<Response>() {
            @Override
            public void onSuccess(Response object) {

                // Mirrors addFriend: the flag is cleared and saved, but the row is kept, whereas
                // deleteAllFriendsExcept removes rows.
                try {
                    user.is_friend = false;
                    mUserDao.update(user);
                } catch (SQLException e) {
                    e.printStackTrace();
                }

                callback.onSuccess(user);
            }

            @Override
            public void onFailure(Throwable t) {
                callback.onFailure(t);
            }
        });
    }

    /**
     * Set given users as a friend
     *
     * @param friendUserIds
     */
    private void setUsersAsFriends(Object[] friendUserIds) {
        // Sets is_friend to true on every row whose _id appears in the array, through DaoUtils.
        DaoUtils.updateFieldForIds(mUserDao, friendUserIds, "_id", "is_friend", true);
    }

    /**
     * Deletes all friends except the given friends
     *
     * @param friendIds
     */
    private void deleteAllFriendsExcept(Object[] friendIds) {

        try {
            // Delete all old friends
            DeleteBuilder<User, Integer> delete_builder =
                    mUserDao.deleteBuilder();

            // Only rows that are still flagged as friends and missing from the id list are
            // deleted; other users stay in the table.
            delete_builder.where()
                    .notIn("_id", friendIds)
                    .and()
                    .eq("is_friend", true);

            delete_builder.delete();

        } catch (SQLException e) {
            // The error is printed and swallowed, so getFriends still reports success to its
            // caller.
            e.printStackTrace();
        }
    }
}
