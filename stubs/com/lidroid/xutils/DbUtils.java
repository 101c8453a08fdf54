// Stand-in for the database part of xUtils 2 (com.lidroid.xutils.DbUtils), written from the app's
// calls: one SQLite file per name, a table per entity class made from its fields (the field "id"
// is the key the database assigns), rows read back into new entities, values bound as parameters.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps one instance per database path and builds each entity class's table from its fields the
 * first time the class is used, with the field named id as the autoincrement key. Only String, int
 * and boolean fields (boxed or not) become columns; xUtils 2 also maps types such as long, double,
 * float, Date and byte[] through its column converters.
 */
public class DbUtils {

    // One instance per database file, as the screens and the service open the same names often.
    private static final Map<String, DbUtils> instances = new HashMap<String, DbUtils>();
    private static final Map<Class<?>, Table> tables = new HashMap<Class<?>, Table>();

    private final SQLiteDatabase db;
    private final Set<Class<?>> created = new HashSet<Class<?>>();
    private boolean allowTransaction;
    private boolean debug;

    private DbUtils(SQLiteDatabase db) {
        this.db = db;
    }

    public static synchronized DbUtils create(Context context, String dbName) {
        String path = context.getDatabasePath(dbName).getPath();
        DbUtils utils = instances.get(path);
        if (utils == null) {
            utils = new DbUtils(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
            instances.put(path, utils);
        }
        return utils;
    }

    /** Writes of several rows (saveAll, deleteAll of a list) then go in one transaction. */
    public DbUtils configAllowTransaction(boolean allowTransaction) {
        this.allowTransaction = allowTransaction;
        return this;
    }

    /** Logs every statement. */
    public DbUtils configDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    /**
     * This stub's save also writes the new row key into the entity's id field. In xUtils 2, save
     * leaves the id untouched, and saveBindingId is the call that binds it.
     */
    public void save(Object entity) throws DbException {
        Table table = table(entity.getClass());
        try {
            ContentValues values = values(table, entity);
            log("INSERT INTO " + table.name + " " + values);
            // The entity gets its key, so delete(entity) and update(entity) reach its row.
            table.id.set(entity, (int) db.insertOrThrow(table.name, null, values));
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    public void saveAll(List<?> entities) throws DbException {
        begin();
        try {
            for (Object entity : entities) {
                save(entity);
            }
            success();
        } finally {
            end();
        }
    }

    /** Writes every column of the entity into the row with its id. */
    public void update(Object entity) throws DbException {
        Table table = table(entity.getClass());
        try {
            ContentValues values = values(table, entity);
            log("UPDATE " + table.name + " " + values);
            db.update(table.name, values, "\"" + table.id.getName() + "\" = ?", idArgs(table, entity));
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    /** The first row the selector matches, or null. */
    @SuppressWarnings("unchecked")
    public <T> T findFirst(Selector selector) throws DbException {
        List<Object> rows = query(selector.getEntityType(), selector.getWhereBuilder(), "1");
        return rows.isEmpty() ? null : (T) rows.get(0);
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> findAll(Selector selector) throws DbException {
        return (List<T>) query(selector.getEntityType(), selector.getWhereBuilder(), null);
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> findAll(Class<T> entityType) throws DbException {
        return (List<T>) query(entityType, null, null);
    }

    /** Deletes the entity's row, found by its id. */
    public void delete(Object entity) throws DbException {
        Table table = table(entity.getClass());
        try {
            log("DELETE FROM " + table.name + " WHERE id = " + table.id.get(entity));
            db.delete(table.name, "\"" + table.id.getName() + "\" = ?", idArgs(table, entity));
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    public void deleteAll(List<?> entities) throws DbException {
        begin();
        try {
            for (Object entity : entities) {
                delete(entity);
            }
            success();
        } finally {
            end();
        }
    }

    public void delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException {
        Table table = table(entityType);
        try {
            log("DELETE FROM " + table.name + " WHERE " + whereBuilder.getSql());
            db.delete(table.name, whereBuilder.getSql(), whereBuilder.getArgs());
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    /** Deletes every row of the class's table. */
    public void deleteAll(Class<?> entityType) throws DbException {
        Table table = table(entityType);
        try {
            log("DELETE FROM " + table.name);
            db.delete(table.name, null, null);
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    private List<Object> query(Class<?> entityType, WhereBuilder whereBuilder, String limit)
            throws DbException {
        Table table = table(entityType);
        String where = whereBuilder == null ? null : whereBuilder.getSql();
        String[] args = whereBuilder == null ? null : whereBuilder.getArgs();
        List<Object> rows = new ArrayList<Object>();
        Cursor cursor = null;
        try {
            log("SELECT * FROM " + table.name + (where == null ? "" : " WHERE " + where));
            cursor = db.query(table.name, null, where, args, null, null, null, limit);
            Constructor<?> constructor = entityType.getDeclaredConstructor();
            constructor.setAccessible(true);
            while (cursor.moveToNext()) {
                Object entity = constructor.newInstance();
                for (Field field : table.columns) {
                    int index = cursor.getColumnIndex(field.getName());
                    if (!cursor.isNull(index)) {
                        field.set(entity, read(cursor, index, field.getType()));
                    }
                }
                rows.add(entity);
            }
        } catch (Exception e) {
            throw new DbException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return rows;
    }

    /** The class's table, created in this database the first time the class is used. */
    private Table table(Class<?> entityType) throws DbException {
        Table table;
        synchronized (tables) {
            table = tables.get(entityType);
            if (table == null) {
                table = new Table(entityType);
                tables.put(entityType, table);
            }
        }
        synchronized (created) {
            if (!created.contains(entityType)) {
                StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + table.name + " (");
                for (Field field : table.columns) {
                    if (field != table.columns.get(0)) {
                        sql.append(", ");
                    }
                    sql.append('"').append(field.getName()).append("\" ");
                    sql.append(field == table.id ? "INTEGER PRIMARY KEY AUTOINCREMENT" : sqlType(field.getType()));
                }
                sql.append(')');
                log(sql.toString());
                try {
                    db.execSQL(sql.toString());
                } catch (Exception e) {
                    throw new DbException(e);
                }
                created.add(entityType);
            }
        }
        return table;
    }

    private static String[] idArgs(Table table, Object entity) throws IllegalAccessException {
        return new String[] { String.valueOf(table.id.get(entity)) };
    }

    /** Every column but the key. */
    private static ContentValues values(Table table, Object entity) throws IllegalAccessException {
        ContentValues values = new ContentValues();
        for (Field field : table.columns) {
            if (field != table.id) {
                put(values, field.getName(), field.get(entity));
            }
        }
        return values;
    }

    private static void put(ContentValues values, String column, Object value) {
        if (value == null) {
            values.putNull(column);
        } else if (value instanceof Boolean) {
            values.put(column, (Boolean) value ? 1 : 0);
        } else if (value instanceof Number) {
            values.put(column, ((Number) value).longValue());
        } else {
            values.put(column, (String) value);
        }
    }

    private static Object read(Cursor cursor, int index, Class<?> type) {
        if (type == String.class) {
            return cursor.getString(index);
        } else if (type == boolean.class || type == Boolean.class) {
            return cursor.getInt(index) != 0;
        }
        return cursor.getInt(index);
    }

    private static String sqlType(Class<?> type) {
        return type == String.class ? "TEXT" : "INTEGER";
    }

    /** The field types kept as columns; fields of other types are not stored. */
    private static boolean isColumnType(Class<?> type) {
        return type == String.class || type == int.class || type == Integer.class
                || type == boolean.class || type == Boolean.class;
    }

    private void begin() {
        if (allowTransaction) {
            db.beginTransaction();
        }
    }

    private void success() {
        if (allowTransaction) {
            db.setTransactionSuccessful();
        }
    }

    private void end() {
        if (allowTransaction) {
            db.endTransaction();
        }
    }

    private void log(String sql) {
        if (debug) {
            Log.d("DbUtils", sql);
        }
    }

    /** Name and columns of an entity class: its fields and its superclasses' (the key first). */
    private static class Table {
        final String name;
        final Field id;
        final List<Field> columns = new ArrayList<Field>();

        Table(Class<?> entityType) throws DbException {
            name = "\"" + entityType.getName().replace('.', '_').replace('$', '_') + "\"";
            Field key = null;
            for (Class<?> c = entityType; c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers)
                            || field.isSynthetic() || !isColumnType(field.getType())) {
                        continue;
                    }
                    field.setAccessible(true);
                    if (key == null && field.getName().equals("id")) {
                        key = field;
                        columns.add(0, field);
                    } else {
                        columns.add(field);
                    }
                }
            }
            // Only a field named id can serve as the key in this stub. xUtils 2 also accepts a
            // field annotated with @Id, or one named _id.
            if (key == null) {
                throw new DbException("no id field in " + entityType.getName());
            }
            id = key;
        }
    }
}
