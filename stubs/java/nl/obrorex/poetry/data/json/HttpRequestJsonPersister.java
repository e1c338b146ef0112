package nl.obrorex.poetry.data.json;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.table.TableInfo;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.ParameterizedType;
import java.nio.charset.Charset;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.obrorex.codex.utils.InputStreamUtils;
import nl.obrorex.poetry.core.concurrent.Callback;
import nl.taltaro.tweevoortwaalf.data.rest.RequestHandler;

/**
 * Runs a request and stores the JSON objects found at the mapped dotted paths in the ORMLite
 * tables of their models. Only the columns present in the JSON are written, so local columns
 * survive; nested objects on foreign fields and arrays on foreign collections go to their own
 * tables. Every mapping callback is told its stored top-level ids (typed like the id field), or
 * the failure, exactly once.
 */
public class HttpRequestJsonPersister {
    private final SQLiteDatabase mDatabase;
    private final List<Mapping> mMappings = new ArrayList<>();
    private final Map<Class<?>, TableInfo<?, ?>> mTables = new HashMap<>();

    private static class Mapping {
        final String mPath;
        final Class<?> mModel;
        final Callback<Object[]> mCallback;

        Mapping(String path, Class<?> model, Callback<Object[]> callback) {
            mPath = path;
            mModel = model;
            mCallback = callback;
        }
    }

    public HttpRequestJsonPersister(SQLiteDatabase database) {
        mDatabase = database;
    }

    public void addMapping(String dottedPath, Class<?> model) {
        addMapping(dottedPath, model, null);
    }

    public void addMapping(String dottedPath, Class<?> model, Callback<Object[]> callback) {
        mMappings.add(new Mapping(dottedPath, model, callback));
    }

    public void persist(Context context, RequestHandler requestHandler) {
        persist(context, requestHandler, null);
    }

    public void persist(Context context, RequestHandler requestHandler, final Callback<JSONObject> callback) {
        requestHandler.execute(context, new Callback<Response>() {
            @Override
            public void onSuccess(Response response) {
                final JSONObject root;
                final List<Object[]> results = new ArrayList<>();
                try {
                    final MediaType type = response.body().contentType();
                    final Charset charset = type != null ? type.charset() : null;
                    root = InputStreamUtils.readJsonObject(response.body().byteStream(), charset != null ? charset.name() : "UTF-8");
                    for (Mapping mapping : mMappings) {
                        results.add(store(root, mapping));
                    }
                }
                catch (Throwable caught) {
                    onFailure(caught);
                    return;
                }
                for (int i = 0; i < mMappings.size(); i++) {
                    final Callback<Object[]> mapping_callback = mMappings.get(i).mCallback;
                    if (mapping_callback != null) {
                        mapping_callback.onSuccess(results.get(i));
                    }
                }
                if (callback != null) {
                    callback.onSuccess(root);
                }
            }

            @Override
            public void onFailure(Throwable caught) {
                for (Mapping mapping : mMappings) {
                    if (mapping.mCallback != null) {
                        mapping.mCallback.onFailure(caught);
                    }
                }
                if (callback != null) {
                    callback.onFailure(caught);
                }
            }
        });
    }

    /**
     * Stores the objects at the mapping's path in one transaction and returns their ids.
     */
    private Object[] store(JSONObject root, Mapping mapping) throws Exception {
        Object value = root;
        for (String key : mapping.mPath.split("\\.")) {
            value = value instanceof JSONObject ? ((JSONObject) value).opt(key) : null;
        }
        final List<Object> ids = new ArrayList<>();
        mDatabase.beginTransaction();
        try {
            if (value instanceof JSONArray) {
                final JSONArray array = (JSONArray) value;
                for (int i = 0; i < array.length(); i++) {
                    ids.add(upsert(mapping.mModel, array.getJSONObject(i), null, null));
                }
            }
            else if (value instanceof JSONObject) {
                ids.add(upsert(mapping.mModel, (JSONObject) value, null, null));
            }
            mDatabase.setTransactionSuccessful();
        }
        finally {
            mDatabase.endTransaction();
        }
        return ids.toArray();
    }

    private TableInfo<?, ?> getTable(Class<?> model) throws SQLException {
        TableInfo<?, ?> table = mTables.get(model);
        if (table == null) {
            table = new TableInfo<>(new AndroidConnectionSource(mDatabase), null, model);
            mTables.put(model, table);
        }
        return table;
    }

    /**
     * Writes one object; parentColumn, when given, is set to parentId. Returns the row's id.
     */
    private Object upsert(Class<?> model, JSONObject json, String parentColumn, Object parentId) throws Exception {
        final TableInfo<?, ?> table = getTable(model);
        final FieldType id_field = table.getIdField();
        final ContentValues values = new ContentValues();
        final List<Object[]> collections = new ArrayList<>();
        Object id = null;

        for (FieldType field : table.getFieldTypes()) {
            final String name = field.getFieldName();
            if (!json.has(name)) {
                continue;
            }
            final Object value = json.isNull(name) ? null : json.get(name);
            if (field.isForeignCollection()) {
                if (value instanceof JSONArray) {
                    collections.add(new Object[]{field, value});
                }
            }
            else if (field.isForeign()) {
                final Class<?> foreign_model = field.getType();
                final Object foreign_id = value instanceof JSONObject
                        ? upsert(foreign_model, (JSONObject) value, null, null)
                        : convert(getTable(foreign_model).getIdField().getType(), value);
                put(values, field.getColumnName(), foreign_id);
            }
            else {
                final Object converted = convert(field.getType(), value);
                if (field == id_field) {
                    id = converted;
                }
                put(values, field.getColumnName(), converted);
            }
        }
        if (parentColumn != null) {
            put(values, parentColumn, parentId);
        }

        final String id_column = id_field.getColumnName();
        if (id_field.isGeneratedId()) {
            values.remove(id_column);
            id = convert(id_field.getType(), mDatabase.insertOrThrow(table.getTableName(), null, values));
        }
        else {
            final String[] where_args = {String.valueOf(id)};
            boolean exists;
            try (Cursor cursor = mDatabase.query(table.getTableName(), new String[]{id_column}, id_column + " = ?", where_args, null, null, null)) {
                exists = cursor.moveToFirst();
            }
            if (!exists) {
                mDatabase.insertOrThrow(table.getTableName(), null, values);
            }
            else if (values.size() > 0) {
                mDatabase.update(table.getTableName(), values, id_column + " = ?", where_args);
            }
        }

        for (Object[] collection : collections) {
            final FieldType field = (FieldType) collection[0];
            final JSONArray children = (JSONArray) collection[1];
            final Class<?> child_model = (Class<?>) ((ParameterizedType) field.getField().getGenericType()).getActualTypeArguments()[0];
            String child_column = null;
            for (FieldType child_field : getTable(child_model).getFieldTypes()) {
                if (child_field.isForeign() && child_field.getType() == model) {
                    child_column = child_field.getColumnName();
                }
            }
            for (int i = 0; i < children.length(); i++) {
                upsert(child_model, children.getJSONObject(i), child_column, id);
            }
        }
        return id;
    }

    /**
     * Converts a JSON value to the Java type of a field.
     */
    private static Object convert(Class<?> type, Object value) {
        if (value == null) {
            return null;
        }
        if (type == int.class || type == Integer.class) {
            return value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(value.toString());
        }
        if (type == long.class || type == Long.class) {
            return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(value.toString());
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return value instanceof Number ? ((Number) value).doubleValue() : Double.valueOf(value.toString());
        }
        if (type == boolean.class || type == Boolean.class) {
            return value instanceof Boolean ? value : Boolean.valueOf(value.toString());
        }
        return value.toString();
    }

    private static void put(ContentValues values, String column, Object value) {
        if (value == null) {
            values.putNull(column);
        }
        else if (value instanceof Boolean) {
            values.put(column, (Boolean) value ? 1 : 0);
        }
        else if (value instanceof Integer) {
            values.put(column, (Integer) value);
        }
        else if (value instanceof Long) {
            values.put(column, (Long) value);
        }
        else if (value instanceof Double) {
            values.put(column, (Double) value);
        }
        else {
            values.put(column, value.toString());
        }
    }
}
