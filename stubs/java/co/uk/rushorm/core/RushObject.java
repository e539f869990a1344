// Stand-in for the RushOrm store (not served by a registry here): keeps objects in SQLite.
package co.uk.rushorm.core;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import co.uk.rushorm.android.RushAndroid;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * A row of the table named after the class's simple name: one column per non-static,
 * non-transient field of the class and its superclasses below RushObject, plus the
 * auto-increment "id" kept here (0 until the first save).
 */
public class RushObject implements Serializable {
    /**
     * Set by SQLite's auto-increment on the first insert and stays 0 until then, whereas RushOrm's
     * getId() gives a String id.
     */
    long id;

    public RushObject() {
    }

    /**
     * Only int, long, boolean and String fields come back as they were saved; any other value is
     * stored as its toString() text, whereas RushOrm saves a RushObject field as a linked object
     * of its own.
     */
    public void save() {
        SQLiteDatabase db = RushAndroid.getDatabase();
        String table = createTable(getClass(), db);
        ContentValues values = new ContentValues();
        try {
            for (Field field : fields(getClass())) {
                Object value = field.get(this);
                if (value == null) {
                    values.putNull(field.getName());
                } else if (value instanceof Boolean) {
                    values.put(field.getName(), (Boolean) value ? 1 : 0);
                } else if (value instanceof Number) {
                    values.put(field.getName(), ((Number) value).longValue());
                } else {
                    values.put(field.getName(), value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        if (id == 0) {
            id = db.insert(table, null, values);
        } else {
            db.update(table, values, "id = ?", new String[]{String.valueOf(id)});
        }
    }

    public void delete() {
        SQLiteDatabase db = RushAndroid.getDatabase();
        db.delete(createTable(getClass(), db), "id = ?", new String[]{String.valueOf(id)});
    }

    static List<Field> fields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != RushObject.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic()) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    /** Creates the class's table when missing and returns its name. */
    static String createTable(Class<?> clazz, SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + clazz.getSimpleName()
                + " (id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : fields(clazz)) {
            Class<?> type = field.getType();
            boolean integer = type == int.class || type == long.class || type == boolean.class;
            sql.append(", ").append(field.getName()).append(integer ? " INTEGER" : " TEXT");
        }
        db.execSQL(sql.append(")").toString());
        return clazz.getSimpleName();
    }

    /** Builds an object of clazz from the cursor's current row. */
    static <T> T load(Class<T> clazz, Cursor cursor) {
        try {
            T object = clazz.getDeclaredConstructor().newInstance();
            ((RushObject) object).id = cursor.getLong(cursor.getColumnIndex("id"));
            for (Field field : fields(clazz)) {
                int column = cursor.getColumnIndex(field.getName());
                Class<?> type = field.getType();
                if (type == int.class) {
                    field.setInt(object, cursor.getInt(column));
                } else if (type == long.class) {
                    field.setLong(object, cursor.getLong(column));
                } else if (type == boolean.class) {
                    field.setBoolean(object, cursor.getInt(column) != 0);
                } else {
                    field.set(object, cursor.getString(column));
                }
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
