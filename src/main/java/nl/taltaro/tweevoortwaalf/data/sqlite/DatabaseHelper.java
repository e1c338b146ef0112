package nl.taltaro.tweevoortwaalf.data.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;

import java.io.File;
import java.sql.SQLException;

import nl.taltaro.tweevoortwaalf.data.sqlite.models.Game;
import nl.taltaro.tweevoortwaalf.data.sqlite.models.GameQuestion;
import nl.taltaro.tweevoortwaalf.data.sqlite.models.Question;
import nl.taltaro.tweevoortwaalf.data.sqlite.models.Ranking;
import nl.taltaro.tweevoortwaalf.data.sqlite.models.RemoteConfiguration;
import nl.taltaro.tweevoortwaalf.data.sqlite.models.Session;
import nl.taltaro.tweevoortwaalf.data.sqlite.models.TvQuestion;
import nl.taltaro.tweevoortwaalf.data.sqlite.models.User;
import nl.obrorex.poetry.data.database.DatabaseConfiguration;

/**
 * The base helper receives sConfiguration, whose version number triggers onUpgrade. Raising that
 * number needs a matching new block in onUpgrade.
 */
public class DatabaseHelper extends nl.obrorex.poetry.data.database.DatabaseHelper  {

    /**
     * This contains the configuration for the database. The most important thing you should change, when
     * introducing a change to the database, is the version. Increase the version each time the database
     * changes, and make sure that onUpgrade() also knows about the changes and can perform upgrade work.
     */
    private static final DatabaseConfiguration sConfiguration = new DatabaseConfiguration(
            32, // Version. (you should update this when the database should upgrade)
            // List of classes that should be part of the database.
                User.class,
                Session.class,
                Game.class,
                GameQuestion.class,
                Question.class,
                RemoteConfiguration.class,
                Ranking.class,
            TvQuestion.class
    );

    public DatabaseHelper(Context context) {
        super(context, sConfiguration);
    }

    /**
     * OpenHelperManager hands out one shared instance. Every getHelper call must be paired with a
     * releaseHelper call, as UserService does in its callbacks.
     */
    public static DatabaseHelper getHelper(Context context) {
        return OpenHelperManager.getHelper(context, DatabaseHelper.class);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // One block covers every version below 32. For example, upgrading from 30 or from 31 both
        // add the two Game columns and create the TvQuestion table. Later versions need their own
        // block after this one.
        if (oldVersion < 32) {

            try {
                Dao<Game, Integer> game_dao = getDao(Game.class);

                // add the new columns to the Game table
                nl.obrorex.poetry.data.utils.DaoUtils.addColumn(game_dao, "list_name",
                        nl.obrorex.poetry.data.utils.DaoUtils.ColumnType.TEXT);
                nl.obrorex.poetry.data.utils.DaoUtils.addColumn(game_dao, "type",
                        nl.obrorex.poetry.data.utils.DaoUtils.ColumnType.TEXT);

            } catch (SQLException e) {
                // A failed column add is only printed, and the upgrade continues.
                e.printStackTrace();
            }

            // This sits outside the try, so the TvQuestion table is created even if adding the
            // Game columns failed.
            createTable(TvQuestion.class);
        }
    }

    /**
     * The path comes from the writable database, so calling this opens that database if it is not
     * already open.
     */
    public File getDatabaseFile() {
        String path = getWritableDatabase().getPath();
        return new File(path);
    }
}
