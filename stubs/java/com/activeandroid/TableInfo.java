// Stand-in for the ActiveAndroid ORM (com.activeandroid): internal helper of this stand-in (not an API the
// app calls) that maps a Model subclass to its table by reflection over its @Table/@Column annotations.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Table name, columns and SQL of one Model subclass. Columns are the fields annotated with
 * {@link Column} in the class and its superclasses up to Model (superclass fields first). Every table
 * also has "Id INTEGER PRIMARY KEY AUTOINCREMENT".
 * Supported field types: int, long, short, byte, boolean, float, double, char and their wrappers,
 * String, byte[], java.util.Date / java.sql.Date / Calendar (stored as epoch milliseconds), enums
 * (stored by name).
 */
public final class TableInfo {

    public static final String ID_COLUMN = "Id";

    private static final Map<Class<?>, TableInfo> INFOS = new HashMap<Class<?>, TableInfo>();

    private final Class<? extends Model> type;
    private final String tableName;
    private final LinkedHashMap<String, Field> columns = new LinkedHashMap<String, Field>();

    private TableInfo(Class<? extends Model> type) {
        this.type = type;
        Table table = type.getAnnotation(Table.class);
        if (table != null && !TextUtils.isEmpty(table.name())) {
            tableName = table.name();
        } else {
            tableName = type.getSimpleName();
        }
        // Superclass columns first, so a table's column order runs from base to subclass.
        List<Class<?>> chain = new ArrayList<Class<?>>();
        for (Class<?> c = type; c != null && c != Model.class && c != Object.class; c = c.getSuperclass()) {
            chain.add(c);
        }
        Collections.reverse(chain);
        for (Class<?> c : chain) {
            for (Field field : c.getDeclaredFields()) {
                Column column = field.getAnnotation(Column.class);
                if (column == null || Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                String name = TextUtils.isEmpty(column.name()) ? field.getName() : column.name();
                if (ID_COLUMN.equalsIgnoreCase(name)) {
                    throw new IllegalArgumentException(type.getName() + ": column name \"" + name
                            + "\" is reserved for the primary key");
                }
                sqlType(field); // rejects unsupported types early
                field.setAccessible(true);
                columns.put(name, field);
            }
        }
    }

    /** The (cached) table info of a model class. */
    public static TableInfo get(Class<? extends Model> type) {
        synchronized (INFOS) {
            TableInfo info = INFOS.get(type);
            // The library builds the table info of every model class when ActiveAndroid.initialize
            // runs; this stub builds one lazily, on the first get for each class, and caches it
            // for the life of the process.
            if (info == null) {
                info = new TableInfo(type);
                INFOS.put(type, info);
            }
            return info;
        }
    }

    public String getTableName() {
        return tableName;
    }

    public Class<? extends Model> getType() {
        return type;
    }

    /** The open database, with this class's table created (once per opened database). */
    public SQLiteDatabase database() {
        return Cache.openDatabaseFor(this);
    }

    // ------------------------------------------------------------------ schema

    /** "CREATE TABLE IF NOT EXISTS T (Id INTEGER PRIMARY KEY AUTOINCREMENT, col TYPE [UNIQUE ON CONFLICT X], ...)". */
    public String createTableSql() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
        sql.append(tableName).append(" (").append(ID_COLUMN).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Map.Entry<String, Field> e : columns.entrySet()) {
            sql.append(", ").append(columnDefinition(e.getKey(), e.getValue(), true));
        }
        sql.append(')');
        return sql.toString();
    }

    private static String columnDefinition(String name, Field field, boolean withConstraints) {
        StringBuilder def = new StringBuilder(name).append(' ').append(sqlType(field));
        Column column = field.getAnnotation(Column.class);
        if (withConstraints && column.unique()) {
            def.append(" UNIQUE ON CONFLICT ").append(column.onUniqueConflict().name());
        }
        return def.toString();
    }

    /**
     * Creates the table if absent, adds columns the class declares but an existing table (for
     * example one from the bundled database) lacks, and creates the declared indexes.
     */
    void createTable(SQLiteDatabase db) {
        // Unlike the library, which creates tables when the database is created and leaves later
        // schema changes to numbered migration scripts, this stub runs CREATE TABLE IF NOT EXISTS
        // on a table's first use and adds any missing columns itself, without their UNIQUE clause.
        db.execSQL(createTableSql());
        Set<String> existing = new HashSet<String>();
        Cursor c = db.rawQuery("PRAGMA table_info(" + tableName + ")", null);
        try {
            int nameIndex = c.getColumnIndex("name");
            while (c.moveToNext()) {
                existing.add(c.getString(nameIndex).toLowerCase());
            }
        } finally {
            c.close();
        }
        for (Map.Entry<String, Field> e : columns.entrySet()) {
            if (!existing.contains(e.getKey().toLowerCase())) {
                // ALTER TABLE cannot add a UNIQUE column; the column is added plain.
                try {
                    db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN " + columnDefinition(e.getKey(), e.getValue(), false));
                } catch (android.database.SQLException ex) {
                    // added meanwhile by another thread
                }
            }
        }
        for (Map.Entry<String, Field> e : columns.entrySet()) {
            if (e.getValue().getAnnotation(Column.class).index()) {
                db.execSQL("CREATE INDEX IF NOT EXISTS index_" + tableName + "_" + e.getKey()
                        + " ON " + tableName + " (" + e.getKey() + ")");
            }
        }
    }

    private static String sqlType(Field field) {
        Class<?> t = field.getType();
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == short.class || t == Short.class || t == byte.class || t == Byte.class
                || t == boolean.class || t == Boolean.class
                || java.util.Date.class.isAssignableFrom(t) || Calendar.class.isAssignableFrom(t)) {
            return "INTEGER";
        }
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
            return "REAL";
        }
        if (t == String.class || t == char.class || t == Character.class || t.isEnum()) {
            return "TEXT";
        }
        if (t == byte[].class) {
            return "BLOB";
        }
        // A field whose type is another Model subclass is rejected here, while the library stores
        // such a reference as the referenced row's Id.
        throw new IllegalArgumentException("ActiveAndroid stand-in: unsupported column type " + t.getName()
                + " of " + field.getDeclaringClass().getName() + "." + field.getName());
    }

    // ------------------------------------------------------------------ rows

    /** The column values of a model (without "Id"). */
    ContentValues toValues(Model model) {
        ContentValues values = new ContentValues();
        try {
            for (Map.Entry<String, Field> e : columns.entrySet()) {
                putValue(values, e.getKey(), e.getValue().get(model));
            }
        } catch (IllegalAccessException ex) {
            throw new IllegalStateException(ex);
        }
        return values;
    }

    private static void putValue(ContentValues values, String key, Object v) {
        if (v == null) {
            values.putNull(key);
        } else if (v instanceof Integer) {
            values.put(key, (Integer) v);
        } else if (v instanceof Long) {
            values.put(key, (Long) v);
        } else if (v instanceof Short) {
            values.put(key, (Short) v);
        } else if (v instanceof Byte) {
            values.put(key, (Byte) v);
        } else if (v instanceof Boolean) {
            values.put(key, ((Boolean) v) ? 1 : 0);
        } else if (v instanceof Float) {
            values.put(key, (Float) v);
        } else if (v instanceof Double) {
            values.put(key, (Double) v);
        } else if (v instanceof String) {
            values.put(key, (String) v);
        } else if (v instanceof Character) {
            values.put(key, v.toString());
        } else if (v instanceof byte[]) {
            values.put(key, (byte[]) v);
        } else if (v instanceof java.util.Date) {
            values.put(key, ((java.util.Date) v).getTime());
        } else if (v instanceof Calendar) {
            values.put(key, ((Calendar) v).getTimeInMillis());
        } else if (v instanceof Enum) {
            values.put(key, ((Enum<?>) v).name());
        } else {
            values.put(key, v.toString());
        }
    }

    /** A new model filled from the cursor's current row; the row's Id is kept. */
    public <T extends Model> T fromCursor(Cursor cursor) {
        try {
            Constructor<? extends Model> ctor = type.getDeclaredConstructor();
            ctor.setAccessible(true);
            Model model = ctor.newInstance();
            fill(model, cursor);
            @SuppressWarnings("unchecked")
            T result = (T) model;
            return result;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("ActiveAndroid stand-in: cannot create " + type.getName()
                    + " (a no-argument constructor is needed)", e);
        }
    }

    void fill(Model model, Cursor cursor) throws IllegalAccessException {
        int idIndex = cursor.getColumnIndex(ID_COLUMN);
        if (idIndex >= 0 && !cursor.isNull(idIndex)) {
            model.setIdInternal(cursor.getLong(idIndex));
        }
        for (Map.Entry<String, Field> e : columns.entrySet()) {
            int i = cursor.getColumnIndex(e.getKey());
            if (i < 0) {
                continue;
            }
            Field f = e.getValue();
            Class<?> t = f.getType();
            boolean isNull = cursor.isNull(i);
            if (t == int.class) {
                f.setInt(model, isNull ? 0 : cursor.getInt(i));
            } else if (t == long.class) {
                f.setLong(model, isNull ? 0L : cursor.getLong(i));
            } else if (t == short.class) {
                f.setShort(model, isNull ? 0 : cursor.getShort(i));
            } else if (t == byte.class) {
                f.setByte(model, isNull ? 0 : (byte) cursor.getInt(i));
            } else if (t == boolean.class) {
                f.setBoolean(model, !isNull && cursor.getInt(i) != 0);
            } else if (t == float.class) {
                f.setFloat(model, isNull ? 0f : cursor.getFloat(i));
            } else if (t == double.class) {
                f.setDouble(model, isNull ? 0d : cursor.getDouble(i));
            } else if (t == char.class) {
                String s = isNull ? null : cursor.getString(i);
                f.setChar(model, (s == null || s.isEmpty()) ? '\0' : s.charAt(0));
            } else if (isNull) {
                f.set(model, null);
            } else if (t == Integer.class) {
                f.set(model, cursor.getInt(i));
            } else if (t == Long.class) {
                f.set(model, cursor.getLong(i));
            } else if (t == Short.class) {
                f.set(model, cursor.getShort(i));
            } else if (t == Byte.class) {
                f.set(model, (byte) cursor.getInt(i));
            } else if (t == Boolean.class) {
                f.set(model, cursor.getInt(i) != 0);
            } else if (t == Float.class) {
                f.set(model, cursor.getFloat(i));
            } else if (t == Double.class) {
                f.set(model, cursor.getDouble(i));
            } else if (t == String.class) {
                f.set(model, cursor.getString(i));
            } else if (t == Character.class) {
                String s = cursor.getString(i);
                f.set(model, (s == null || s.isEmpty()) ? null : s.charAt(0));
            } else if (t == byte[].class) {
                f.set(model, cursor.getBlob(i));
            } else if (t == java.sql.Date.class) {
                f.set(model, new java.sql.Date(cursor.getLong(i)));
            } else if (java.util.Date.class.isAssignableFrom(t)) {
                f.set(model, new java.util.Date(cursor.getLong(i)));
            } else if (Calendar.class.isAssignableFrom(t)) {
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(cursor.getLong(i));
                f.set(model, cal);
            } else if (t.isEnum()) {
                f.set(model, enumValue(t, cursor.getString(i)));
            }
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object enumValue(Class<?> t, String name) {
        try {
            return Enum.valueOf((Class) t, name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** A query argument as the string that is bound (booleans 1/0, dates as milliseconds, models by Id). */
    public static String argToString(Object arg) {
        if (arg == null) {
            return null;
        } else if (arg instanceof Boolean) {
            return ((Boolean) arg) ? "1" : "0";
        } else if (arg instanceof java.util.Date) {
            return String.valueOf(((java.util.Date) arg).getTime());
        } else if (arg instanceof Calendar) {
            return String.valueOf(((Calendar) arg).getTimeInMillis());
        } else if (arg instanceof Model) {
            Long id = ((Model) arg).getId();
            return id == null ? null : id.toString();
        } else if (arg instanceof Enum) {
            return ((Enum<?>) arg).name();
        }
        return String.valueOf(arg);
    }
}
