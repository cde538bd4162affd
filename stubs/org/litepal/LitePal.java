package org.litepal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.annotation.Column;
import org.litepal.crud.LitePalSupport;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for LitePal (org.litepal), written for this project: keeps LitePalSupport models in one
 * SQLite database, one table per model class named after the class. A table is made from the
 * class's fields on first use: the column is the lower-cased field name, a field named id is the
 * row id, Dates are stored as milliseconds and booleans as 0/1. Fields marked
 * @Column(ignore = true), static fields and types SQLite cannot hold are not stored. Values always
 * go in as SQL parameters; the where and order strings are the caller's.
 */
public class LitePal {

    /** Field types that become columns. */
    static final List<Class<?>> TYPES = Arrays.asList(int.class, Integer.class, long.class, Long.class,
            boolean.class, Boolean.class, float.class, Float.class, double.class, Double.class,
            String.class, Date.class, byte[].class);

    static SQLiteDatabase db;
    /** Classes whose table was made or checked since the database was opened. */
    static final Set<Class<?>> tables = new HashSet<>();
    /** Stored fields of each class. */
    static final Map<Class<?>, List<Field>> fields = new HashMap<>();

    /** Opens (or creates) the database in the app's data folder. */
    public static synchronized void initialize(Context context) {
        if (db != null) {
            db.close();
        }
        // The database name is fixed here and the database opens at once; LitePal.initialize
        // itself only keeps the context, and the name and version come from litepal.xml.
        db = context.openOrCreateDatabase("litepal.db", Context.MODE_PRIVATE, null);
        tables.clear();
    }

    /** All rows of the class, in row id order. */
    public static <T> List<T> findAll(Class<T> modelClass) {
        return new FluentQuery().find(modelClass);
    }

    /** The row with this id, or null. */
    public static <T> T find(Class<T> modelClass, long id) {
        return where("id=?", String.valueOf(id)).findFirst(modelClass);
    }

    /** A query on a where clause ("taskid=?") followed by its arguments. */
    public static FluentQuery where(String... conditions) {
        FluentQuery query = new FluentQuery();
        query.conditions = conditions;
        return query;
    }

    /** A query on all rows in this order ("createdat desc"). */
    public static FluentQuery order(String column) {
        FluentQuery query = new FluentQuery();
        query.orderBy = column;
        return query;
    }

    /** Deletes the row with this id; returns the number of rows deleted. */
    public static int delete(Class<?> modelClass, long id) {
        return deleteAll(modelClass, "id=?", String.valueOf(id));
    }

    /**
     * Deletes the rows matching a where clause and its arguments, or all rows without conditions;
     * returns the number of rows deleted.
     */
    public static int deleteAll(Class<?> modelClass, String... conditions) {
        String table = table(modelClass);
        if (conditions.length == 0) {
            return db.delete(table, null, null);
        }
        return db.delete(table, conditions[0], Arrays.copyOfRange(conditions, 1, conditions.length));
    }

    /** Does the work of LitePalSupport.save(). */
    public static boolean save(LitePalSupport model) {
        try {
            String table = table(model.getClass());
            ContentValues values = new ContentValues();
            Field idField = null;
            for (Field field : fields(model.getClass())) {
                String column = column(field);
                Object value = field.get(model);
                if (column.equals("id")) {
                    idField = field;
                    continue;
                }
                if (value instanceof Date) {
                    value = ((Date) value).getTime();
                } else if (value instanceof Boolean) {
                    value = (Boolean) value ? 1 : 0;
                }
                if (value == null) {
                    values.putNull(column);
                } else if (value instanceof byte[]) {
                    values.put(column, (byte[]) value);
                } else if (value instanceof Float || value instanceof Double) {
                    values.put(column, ((Number) value).doubleValue());
                } else if (value instanceof Number) {
                    values.put(column, ((Number) value).longValue());
                } else {
                    values.put(column, (String) value);
                }
            }
            // idField is null when the model declares no id field, so this throws; LitePal needs
            // no such field, since LitePalSupport keeps the row id itself.
            long id = ((Number) idField.get(model)).longValue();
            if (id > 0 && db.update(table, values, "id=?", new String[]{String.valueOf(id)}) > 0) {
                return true;
            }
            // A new model, or a saved one whose row was deleted since: insert it (again).
            if (id > 0) {
                values.put("id", id);
            }
            id = db.insertOrThrow(table, null, values);
            if (idField.getType() == int.class || idField.getType() == Integer.class) {
                idField.set(model, (int) id);
            } else {
                idField.set(model, id);
            }
            return true;
        } catch (SQLException e) {
            return false;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs a query on the class's table and builds a model from each row. */
    static <T> List<T> query(Class<T> modelClass, String[] conditions, String orderBy, String limit) {
        String where = conditions.length > 0 ? conditions[0] : null;
        String[] args = conditions.length > 1 ? Arrays.copyOfRange(conditions, 1, conditions.length) : null;
        List<T> list = new ArrayList<>();
        try (Cursor cursor = db.query(table(modelClass), null, where, args, null, null,
                orderBy == null ? "id" : orderBy, limit)) {
            Constructor<T> constructor = modelClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            while (cursor.moveToNext()) {
                T model = constructor.newInstance();
                for (Field field : fields(modelClass)) {
                    int index = cursor.getColumnIndexOrThrow(column(field));
                    Class<?> type = field.getType();
                    Object value;
                    if (cursor.isNull(index)) {
                        if (type.isPrimitive()) {
                            continue;
                        }
                        value = null;
                    } else if (type == String.class) {
                        value = cursor.getString(index);
                    } else if (type == byte[].class) {
                        value = cursor.getBlob(index);
                    } else if (type == Date.class) {
                        value = new Date(cursor.getLong(index));
                    } else if (type == boolean.class || type == Boolean.class) {
                        value = cursor.getInt(index) != 0;
                    } else if (type == float.class || type == Float.class) {
                        value = cursor.getFloat(index);
                    } else if (type == double.class || type == Double.class) {
                        value = cursor.getDouble(index);
                    } else if (type == int.class || type == Integer.class) {
                        value = cursor.getInt(index);
                    } else {
                        value = cursor.getLong(index);
                    }
                    field.set(model, value);
                }
                list.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return list;
    }

    /** The class's table name; makes the table on first use. */
    static synchronized String table(Class<?> modelClass) {
        String table = modelClass.getSimpleName().toLowerCase(Locale.ROOT);
        if (tables.contains(modelClass)) {
            return table;
        }
        boolean exists;
        try (Cursor cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
            exists = cursor.moveToNext();
        }
        // A table that already exists is used as it is, so a field added later gets no column;
        // LitePal instead builds tables from the litepal.xml mapping and upgrades them when that
        // version rises.
        if (!exists) {
            StringBuilder sql = new StringBuilder("CREATE TABLE " + table + " (id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : fields(modelClass)) {
                if (!column(field).equals("id")) {
                    Column options = field.getAnnotation(Column.class);
                    sql.append(", ").append(column(field)).append(' ').append(sqlType(field.getType()));
                    if (options != null && !options.nullable()) {
                        sql.append(" NOT NULL");
                    }
                    if (options != null && options.unique()) {
                        sql.append(" UNIQUE");
                    }
                }
            }
            db.execSQL(sql.append(')').toString());
        }
        tables.add(modelClass);
        return table;
    }

    /** The stored fields of the class and its superclasses below LitePalSupport. */
    static synchronized List<Field> fields(Class<?> modelClass) {
        List<Field> list = fields.get(modelClass);
        if (list == null) {
            list = new ArrayList<>();
            for (Class<?> c = modelClass; c != LitePalSupport.class && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    Column options = field.getAnnotation(Column.class);
                    // Short and char fields and fields holding other models, which LitePal stores
                    // or maps as associations, are skipped here.
                    if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()
                            && (options == null || !options.ignore()) && TYPES.contains(field.getType())) {
                        field.setAccessible(true);
                        list.add(field);
                    }
                }
            }
            fields.put(modelClass, list);
        }
        return list;
    }

    static String column(Field field) {
        return field.getName().toLowerCase(Locale.ROOT);
    }

    static String sqlType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        } else if (type == byte[].class) {
            return "BLOB";
        } else if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        }
        return "INTEGER";
    }
}
