package nl.obrorex.poetry.data.database;

/**
 * The schema version and the model classes that make up a database.
 */
public class DatabaseConfiguration {
    private final int mVersion;
    private final Class<?>[] mTables;

    public DatabaseConfiguration(int version, Class<?>... tables) {
        mVersion = version;
        mTables = tables;
    }

    public int getVersion() {
        return mVersion;
    }

    public Class<?>[] getTables() {
        return mTables;
    }
}
