package nl.taltaro.tweevoortwaalf.services.security;

import android.content.Context;

import nl.taltaro.tweevoortwaalf.data.sqlite.models.Session;
import nl.obrorex.poetry.core.annotations.Nullable;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * Holds the session of the logged in user in the session storage.
 */
@EBean(scope = EBean.Scope.Singleton)
public class SessionContext {

    @Bean
    protected SessionStorageImpl mSessionStorage;

    @RootContext
    protected Context mContext;

    /**
     * The stored session, or null when logged out.
     */
    @Nullable
    public Session getSession() {
        return (Session) mSessionStorage.getSession();
    }

    /**
     * Stores the session; null clears it.
     */
    public boolean setSession(@Nullable Session session) {
        return mSessionStorage.putSession(session);
    }
}
