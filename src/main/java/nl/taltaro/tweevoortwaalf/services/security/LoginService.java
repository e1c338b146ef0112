package nl.taltaro.tweevoortwaalf.services.security;

import android.app.Activity;
import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.squareup.okhttp.Request;

import java.sql.SQLException;

import nl.taltaro.tweevoortwaalf.ActivityResult;
import nl.taltaro.tweevoortwaalf.activities.login.FacebookLoginActivity_;
import nl.taltaro.tweevoortwaalf.data.rest.RequestException;
import nl.taltaro.tweevoortwaalf.data.rest.RequestHandler;
import nl.taltaro.tweevoortwaalf.data.rest.ResponseCode;
import nl.taltaro.tweevoortwaalf.data.rest.request.builder.user.EmailLoginRequestBuilder;
import nl.taltaro.tweevoortwaalf.data.rest.request.builder.user.FacebookLoginRequestBuilder;
import nl.taltaro.tweevoortwaalf.data.sqlite.DatabaseHelper;
import nl.taltaro.tweevoortwaalf.data.sqlite.models.Session;
import nl.taltaro.tweevoortwaalf.data.sqlite.models.User;
import nl.taltaro.tweevoortwaalf.services.facebook.FacebookService;
import nl.obrorex.poetry.core.annotations.Nullable;
import nl.obrorex.poetry.core.concurrent.Callback;
import nl.obrorex.poetry.data.json.HttpRequestJsonPersister;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.OrmLiteDao;

/**
 * Logs the user in by e-mail or Facebook and keeps the session. Callbacks run on a worker thread.
 */
@EBean(scope = EBean.Scope.Singleton)
public class LoginService {

    @Bean
    protected SessionContext mSessionContext;

    @Bean
    protected FacebookService mFacebookService;

    @OrmLiteDao(helper = DatabaseHelper.class)
    protected Dao<User, Integer> mUserDao;

    @OrmLiteDao(helper = DatabaseHelper.class)
    protected Dao<Session, Integer> mSessionDao;

    public boolean isLoggedIn() {
        return getSession() != null;
    }

    @Nullable
    public Session getSession() {
        return mSessionContext.getSession();
    }

    /**
     * The logged in user as stored now, read in one query; null when logged out.
     */
    @Nullable
    public User getUser() {
        try {
            return mUserDao.queryBuilder().where()
                    .in("_id", mSessionDao.queryBuilder().selectColumns("user_id"))
                    .queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void logout() {
        mSessionContext.setSession(null);
        mFacebookService.logout();
    }

    public void loginEmail(Context context, @Nullable DatabaseHelper helper, final String email, final String password, final Callback<Session> callback) {
        Request request = new EmailLoginRequestBuilder(context, email, password).build();
        login(context, helper, request, callback, new SessionFactory() {
            @Override
            public Session create(User user) {
                return new Session(user, email, Crypto.sHashPassword(password));
            }
        });
    }

    public void loginFacebook(Context context, @Nullable DatabaseHelper helper, Callback<Session> callback) {
        loginFacebook(context, helper, null, callback);
    }

    /**
     * Logs in with the Facebook token; a nickname is needed for a new account.
     */
    public void loginFacebook(final Context context, @Nullable final DatabaseHelper helper, @Nullable final String nickname, final Callback<Session> callback) {
        mFacebookService.login((Activity) context, new Callback<String>() {
            @Override
            public void onSuccess(final String token) {
                Request request = new FacebookLoginRequestBuilder(context, token, nickname).build();
                login(context, helper, request, new Callback<Session>() {
                    @Override
                    public void onSuccess(Session session) {
                        callback.onSuccess(session);
                    }

                    @Override
                    public void onFailure(Throwable caught) {
                        if (nickname == null && caught instanceof RequestException
                                && ResponseCode.FACEBOOK_NEED_USERNAME.equals(((RequestException) caught).getCode())) {
                            // The server needs a nickname first: the nickname screen takes over, and
                            // PreLoginActivity.onActivityResult handles its result.
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    FacebookLoginActivity_.intent(context).startForResult(ActivityResult.FACEBOOK_USERNAME.ordinal());
                                }
                            });
                            return;
                        }
                        callback.onFailure(caught);
                    }
                }, new SessionFactory() {
                    @Override
                    public Session create(User user) {
                        return new Session(user, token);
                    }
                });
            }

            @Override
            public void onFailure(Throwable caught) {
                callback.onFailure(caught);
            }
        });
    }

    /**
     * Makes the stored session follow an e-mail or password change (null or empty: unchanged).
     */
    public void updateCredentials(@Nullable String email, @Nullable String password) {
        Session session = getSession();
        if (session != null && !session.isFacebookSession()) {
            mSessionContext.setSession(new Session(session.getOwner(User.class),
                    email != null && !email.isEmpty() ? email : session.getLoginUser(),
                    password != null && !password.isEmpty() ? Crypto.sHashPassword(password) : session.getLoginSecret()));
        }
    }

    private interface SessionFactory {
        Session create(User user);
    }

    /**
     * Sends the login request, stores the returned user and the session made for it.
     */
    private void login(Context context, @Nullable DatabaseHelper helper, Request request, final Callback<Session> callback, final SessionFactory factory) {
        final boolean own_helper = helper == null;
        final DatabaseHelper database_helper = own_helper ? DatabaseHelper.getHelper(context) : helper;
        HttpRequestJsonPersister persister = new HttpRequestJsonPersister(database_helper.getWritableDatabase());
        persister.addMapping("data", User.class, new Callback<Object[]>() {
            @Override
            public void onSuccess(Object[] ids) {
                if (own_helper) {
                    DatabaseHelper.releaseHelper();
                }
                Session session;
                try {
                    session = factory.create(mUserDao.queryForId((Integer) ids[0]));
                    mSessionContext.setSession(session);
                } catch (Exception e) {
                    callback.onFailure(e);
                    return;
                }
                callback.onSuccess(session);
            }

            @Override
            public void onFailure(Throwable caught) {
                if (own_helper) {
                    DatabaseHelper.releaseHelper();
                }
                callback.onFailure(caught);
            }
        });
        persister.persist(context, new RequestHandler(request));
    }
}
