package nl.taltaro.tweevoortwaalf.data.sqlite;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Every helper catches SQLException, prints it and returns 0. A result of 0 therefore means either
 * that nothing matched or that the statement failed.
 */
public class DaoUtils {

    private static final Logger sLogger = LoggerFactory.getLogger(DaoUtils.class);

    /**
     * Column used when deleteAllExceptIds is called without a column name.
     */
    private static final String sDefaultIdColumnName = "_id";

    /**
     * Deletes all entries from a dao and returns the count of deleted objects.
     */
    public static <T> int deleteAll(Dao<T, ?> dao)
    {
        // There is no where clause, so every row of the DAO's table is removed.
        int affected = 0;
        try {
            affected = dao.deleteBuilder().delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return affected;
    }

    public static <T, ID> int deleteAllExceptIds(Dao<T, ID> dao, ID[] ids)
    {
        return deleteAllExceptIds(dao, sDefaultIdColumnName, ids);
    }

    /**
     * The only condition is the id exclusion. Every other row in the table is deleted, not just a
     * flagged subset.
     */
    public static <T, ID> int deleteAllExceptIds(Dao<T, ID> dao, String idColumnName, ID[] ids)
    {
        int affected = 0;
        try {
            // delete all entries whose id is not in the given ids
            DeleteBuilder<T, ID> delete_builder = dao.deleteBuilder();
            delete_builder.where().notIn(idColumnName, ids);
            affected = delete_builder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return affected;
    }

    /**
     *
     * @param dao the type of object to update, i.e. 'User'
     * @param fieldName the name of the field to update, i.e. 'isFriend'
     * @param currentValue the current value of the field to update, i.e. 'true'
     * @param newValue the new value to apply to the field, i.e. 'false'
     * @return the number of rows which have been affected
     */
    public static <Type, ID, Attribute> int updateFieldOnAll(Dao<Type, ID> dao,
                                                             String fieldName,
                                                             Attribute currentValue,
                                                             Attribute newValue)
    {
        int affected = 0;
        try {
            UpdateBuilder<Type, ID> update_builder = dao.updateBuilder();
            // The where and set clauses use the same column. For example, with currentValue true
            // and newValue false, all true rows become false and rows holding other values are
            // untouched.
            update_builder.where().eq(fieldName, currentValue);
            update_builder.updateColumnValue(fieldName, newValue);

            affected = dao.update(update_builder.prepare());

            // logging for debugging
            if (sLogger.isDebugEnabled()) {
                sLogger.debug("{}: updated {} objects with field {} from {} to {}",
                        dao.getDataClass().getName(),
                        affected,
                        fieldName,
                        currentValue.toString(),
                        newValue.toString()
                );
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return affected;
    }

    /**
     *
     * @param dao the type of object to update, i.e. 'User'
     * @param fieldName the name of the field to update, i.e. 'isFriend'
     * @param newValue the new value to apply to the field, i.e. 'false'
     * @return the number of rows which have been affected
     */
    public static <Type, ID, Attribute> int updateFieldOnAll(Dao<Type, ID> dao,
                                                             String fieldName,
                                                             Attribute newValue)
    {
        // There is no where clause here, so newValue is written to every row of the table.
        int affected = 0;
        try {
            UpdateBuilder<Type, ID> update_builder = dao.updateBuilder();
            update_builder.updateColumnValue(fieldName, newValue);

            affected = dao.update(update_builder.prepare());

            // logging for debugging
            if (sLogger.isDebugEnabled()) {
                sLogger.debug("{}: updated {} objects with field {} to {}",
                        dao.getDataClass().getName(),
                        affected,
                        fieldName,
                        newValue.toString()
                );
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return affected;
    }


    /**
     * @param dao               the dao to use.
     * @param userIds           the user ids to update.
     * @param idFieldName       the field name of the ids in the database.
     * @param updateFieldName   the name of the field to update.
     * @param value             the value to set the field to.
     * @return the number of rows which have been affected
     */
    public static <Type, ID, Attribute> int updateFieldForIds(Dao<Type, ID> dao,
                                                              Object[] userIds,
                                                              String idFieldName,
                                                              String updateFieldName,
                                                              Attribute value) {
        // userIds is Object[] rather than ID[], so any id type is accepted. The ids are matched
        // against idFieldName, not against the DAO's own id field.
        int affected = 0;
        try {
            UpdateBuilder<Type, ID> update_builder = dao.updateBuilder();
            // Rows whose id is not listed keep their current value.
            update_builder.where().in(idFieldName, userIds);
            update_builder.updateColumnValue(updateFieldName, value);

            affected = dao.update(update_builder.prepare());

            // logging for debugging
            if (sLogger.isDebugEnabled()) {
                sLogger.debug("{}: updated {} objects with id field {} on field {} to value {}",
                        dao.getDataClass().getName(),
                        affected,
                        idFieldName,
                        updateFieldName,
                        value.toString()
                );
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return affected;
    }
}
