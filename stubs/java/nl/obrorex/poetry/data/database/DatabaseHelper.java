package nl.obrorex.poetry.data.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * Opens the database of a configuration and creates its tables on the first start. Subclasses
 * handle upgrades.
 */
public abstract class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    private final DatabaseConfiguration mConfiguration;

    public DatabaseHelper(Context context, DatabaseConfiguration configuration) {
        super(context, context.getPackageName() + ".db", null, configuration.getVersion());
        mConfiguration = configuration;
    }

    public static <T extends OrmLiteSqliteOpenHelper> T getHelper(Context context, Class<T> helperClass) {
        return OpenHelperManager.getHelper(context, helperClass);
    }

    public static void releaseHelper() {
        OpenHelperManager.releaseHelper();
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        for (Class<?> table : mConfiguration.getTables()) {
            createTable(table);
        }
    }

    protected void createTable(Class<?> table) {
        try {
            TableUtils.createTableIfNotExists(getConnectionSource(), table);
        }
        catch (SQLException e) {
            throw new IllegalStateException("could not create table for " + table.getName(), e);
        }
    }
}
