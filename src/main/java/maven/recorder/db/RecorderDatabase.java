/*
 * Keeps one shared SQLite helper and one writable connection in static fields for the MavenFiles
 * table. getInstance creates both on first use, and the insert, query, update and delete methods
 * pass straight to that shared connection. close closes the connection and clears the helper, so
 * the next getInstance opens them afresh.
 */
package maven.recorder.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

public class RecorderDatabase extends SQLiteOpenHelper {

    private static RecorderDatabase instance = null;
    private static SQLiteDatabase database = null;

    public RecorderDatabase(Context context) {
        super(context, "MavenRecorder.db", null, 1);
    }

    public static RecorderDatabase getInstance(Context context) {
        ensureOpen(context);
        return instance;
    }

    private static void ensureOpen(Context context) {
        if (instance == null) {
            instance = new RecorderDatabase(context);
            try {
                // An SQLiteException is swallowed here, which leaves database null while instance
                // is set; later calls then reuse that helper without trying to open again.
                database = instance.getWritableDatabase();
            } catch (SQLiteException e) {
            }
        }
    }

    public long insert(String table, ContentValues values) {
        return (database.insert(table, null, values));
    }

    public Cursor query(String sql) {
        return (database.rawQuery(sql, null));
    }

    public void update(String table, ContentValues values, String where) {
        database.update(table, values, where, null);
    }

    public void delete(String table, String whereClause) {
        database.delete(table, whereClause, null);
    }

    @Override
    public void close() {
        // Closing affects every holder of the instance, since they all share the one static
        // connection.
        if (instance != null) {
            database.close();
            instance = null;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every field except the id is TEXT, so numbers such as duration and file size are stored
        // and read back as strings.
        db.execSQL("CREATE TABLE MavenFiles"
                + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "SoundType TEXT,SoundTitle TEXT,SoundPath TEXT,"
                + "SoundChannels TEXT,SoundBitrate TEXT,"
                + "SoundFormat TEXT,SoundFileSize TEXT,"
                + "SoundDuration TEXT,SoundSampleRate TEXT,"
                + "SoundModifiedDate TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion,
                          int newVersion) {
        // An upgrade drops the table and its rows, then rebuilds it empty through onCreate.
        db.execSQL("DROP TABLE IF EXISTS MavenFiles");
        onCreate(db);
    }
}
