/*
 * Keeps the session in the local database through an ORMLite DAO, always under one fixed id.
 * getSession reads that row back. putSession either writes the given session over that id or, when
 * handed null, deletes the session rows. Failures are printed and reported as a null session or
 * false rather than thrown to the caller.
 */
package nl.taltaro.tweevoortwaalf.services.security;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;

import nl.taltaro.tweevoortwaalf.data.sqlite.DatabaseHelper;
import nl.taltaro.tweevoortwaalf.data.sqlite.models.Session;
import nl.obrorex.codex.security.session.SessionStorage;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.OrmLiteDao;
import org.androidannotations.annotations.RootContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@EBean(scope = EBean.Scope.Singleton)
public class SessionStorageImpl
    implements SessionStorage
{

    /**
     * Every read and write uses this one primary key, so a new put replaces the stored session
     * instead of adding a row.
     */
    private static final int sSessionId = 1;
    private static final Logger sLogger = LoggerFactory.getLogger(SessionStorageImpl.class);
    @RootContext
    protected Context mContext;
    @OrmLiteDao(helper = DatabaseHelper.class, model = Session.class)
    protected Dao<Session, Integer> mSessionDao;


    @Override
    public nl.obrorex.codex.security.session.Session getSession() {
        nl.obrorex.codex.security.session.Session session = null;

        // Returns null when no row exists or when the lookup throws; the exception is printed.
        try {
            session = mSessionDao.queryForId(sSessionId);
        }
        catch(Exception e) {
            e.printStackTrace();
        }

        return session;
    }

    @Override
    public boolean putSession(Object sessionObject) {
        boolean success = false;
        // The cast sits outside the try blocks, so a non-null object of another type throws
        // ClassCastException to the caller.
        Session session = (Session)sessionObject;


        // Only store "valid" sessions
        if (session != null) {

            try {
                // Forcing the id makes createOrUpdate update the existing row when one is present,
                // so later puts report isUpdated rather than isCreated.
                session.setId(sSessionId);
                Dao.CreateOrUpdateStatus status = mSessionDao.createOrUpdate(session);
                if (status.isCreated() || status.isUpdated()) {
                    success = true;
                }
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }
        else
        {
            // Clear all sessions
            try {
                // The builder has no where clause, so every row in the session table is deleted,
                // not only the one with the fixed id.
                DeleteBuilder<Session, Integer> deleteBuilder = mSessionDao.deleteBuilder();
                deleteBuilder.delete();
                sLogger.debug("cleared sessions in database");
                success = true;
            }
            catch(SQLException e) {
                e.printStackTrace();
            }
        }

        return success;
    }
}
