// Stand-in for the RushOrm store (not served by a registry here): keeps objects in SQLite.
package co.uk.rushorm.core;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import co.uk.rushorm.android.RushAndroid;

import java.util.ArrayList;
import java.util.List;

/**
 * A query on one class's table: whereEqual conditions are ANDed, values are bound as arguments.
 */
public class RushSearch {
    private List<String> mConditions = new ArrayList<>();
    private List<String> mArgs = new ArrayList<>();
    private String mOrder;

    public RushSearch whereEqual(String field, String value) {
        mConditions.add(field + " = ?");
        mArgs.add(value);
        return this;
    }

    public RushSearch whereEqual(String field, int value) {
        return whereEqual(field, String.valueOf(value));
    }

    public RushSearch orderDesc(String field) {
        mOrder = field + " DESC";
        return this;
    }

    public <T extends RushObject> List<T> find(Class<T> clazz) {
        SQLiteDatabase db = RushAndroid.getDatabase();
        Cursor cursor = db.query(RushObject.createTable(clazz, db), null,
                mConditions.isEmpty() ? null : TextUtils.join(" AND ", mConditions),
                mArgs.toArray(new String[mArgs.size()]), null, null, mOrder);
        List<T> objects = new ArrayList<>();
        while (cursor.moveToNext()) {
            objects.add(RushObject.load(clazz, cursor));
        }
        cursor.close();
        return objects;
    }

    public <T extends RushObject> T findSingle(Class<T> clazz) {
        List<T> objects = find(clazz);
        return objects.isEmpty() ? null : objects.get(0);
    }
}
