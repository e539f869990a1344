// Stand-in for the RushOrm store (not served by a registry here): keeps objects in SQLite.
package co.uk.rushorm.android;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import co.uk.rushorm.core.RushConfig;

/**
 * Opens the store's database; tables are created by RushObject when first used.
 */
public class RushAndroid {
    private static final RushConfig CONFIG = new RushConfig() {
        public boolean inDebug() { return false; }
        public boolean requireTableAnnotation() { return false; }
        public String dbName() { return "rush.db"; }
        public int dbVersion() { return 1; }
        public boolean upgrade() { return false; }
        public boolean firstRun() { return false; }
    };

    private static SQLiteOpenHelper mHelper;

    public static void initialize(Context context) {
        mHelper = new SQLiteOpenHelper(context, CONFIG.dbName(), null, CONFIG.dbVersion()) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static SQLiteDatabase getDatabase() {
        return mHelper.getWritableDatabase();
    }
}
