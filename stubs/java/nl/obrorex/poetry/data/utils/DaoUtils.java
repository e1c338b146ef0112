package nl.obrorex.poetry.data.utils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

/**
 * Schema changes on the table of a DAO.
 */
public class DaoUtils {
    public enum ColumnType {
        TEXT
    }

    public static void addColumn(Dao<?, ?> dao, String column, ColumnType type) throws SQLException {
        final String table = DatabaseTableConfig.extractTableName(dao.getDataClass());
        dao.executeRaw("ALTER TABLE `" + table + "` ADD COLUMN `" + column + "` " + type.name());
    }
}
