/*
 * Maps the MavenFiles table to RecordInfo objects. Each instance uses the shared RecorderDatabase
 * singleton; the insert, update and delete methods build column values or escaped WHERE clauses,
 * and listSounds reads every row through readSounds. Closing through any SoundDao closes the
 * connection for all of them.
 */
package maven.recorder.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import java.util.ArrayList;
import java.util.List;

public class SoundDao {
    private RecorderDatabase database;

    public SoundDao(Context context) {
        database = RecorderDatabase.getInstance(context);
    }

    /**
     * Walks from the first row for getCount rows and builds a RecordInfo from the columns in
     * constructor order; an empty cursor gives an empty list. The cursor is left open for the
     * caller.
     */
    public ArrayList readSounds(Cursor cursor) {
        ArrayList sounds = new ArrayList();
        int recordCount = cursor.getCount();
        cursor.moveToFirst();
        for (int i = 0; i < recordCount; i++) {
            sounds.add(new RecordInfo(
                    cursor.getString(cursor.getColumnIndex("SoundType")),
                    cursor.getString(cursor.getColumnIndex("SoundTitle")),
                    cursor.getString(cursor.getColumnIndex("SoundPath")),
                    cursor.getString(cursor.getColumnIndex("SoundChannels")),
                    cursor.getString(cursor.getColumnIndex("SoundBitrate")),
                    cursor.getString(cursor.getColumnIndex("SoundFormat")),
                    cursor.getString(cursor.getColumnIndex("SoundFileSize")),
                    cursor.getString(cursor.getColumnIndex("SoundDuration")),
                    cursor.getString(cursor.getColumnIndex("SoundSampleRate")),
                    cursor.getString(cursor.getColumnIndex("SoundModifiedDate"))));

            cursor.moveToNext();
        }
        return sounds;
    }

    public void closeDatabase() {
        database.close();
    }

    public void deleteSound(String soundPath) {
        // String.valueOf turns a null path into the text "null", and sqlEscapeString quotes it, so
        // the value cannot end the SQL literal.
        database.delete("MavenFiles", "SoundPath = " + DatabaseUtils.sqlEscapeString(String.valueOf(soundPath)));
    }

    public void updateSound(String oldTitle, String soundFormat, String newTitle, String newPath) {
        ContentValues values = new ContentValues();
        values.put("SoundTitle", newTitle);
        values.put("SoundPath", newPath);
        // Every row matching both the old title and the format gets the new title and path, so
        // duplicate titles in one format are all renamed.
        database.update("MavenFiles", values,
                "SoundTitle = " + DatabaseUtils.sqlEscapeString(String.valueOf(oldTitle))
                        + " AND SoundFormat = " + DatabaseUtils.sqlEscapeString(String.valueOf(soundFormat)));
    }


    public void insertSound(RecordInfo recordInfo) {
        ContentValues values = new ContentValues();
        values.put("SoundType", recordInfo.getType());
        values.put("SoundTitle", recordInfo.getTitle());
        values.put("SoundPath", recordInfo.getPath());
        values.put("SoundChannels", recordInfo.getChannels());
        values.put("SoundBitrate", recordInfo.getBitrate());
        values.put("SoundFormat", recordInfo.getFormat());
        values.put("SoundFileSize", recordInfo.getFileSize());
        values.put("SoundDuration", recordInfo.getDuration());
        values.put("SoundSampleRate", recordInfo.getSampleRate());
        values.put("SoundModifiedDate", recordInfo.getModifiedDate());

        database.insert("MavenFiles", values);
    }

    public List listSounds() {
        Cursor cursor = database.query("SELECT * FROM MavenFiles");
        ArrayList sounds = readSounds(cursor);

        // The cursor is closed here after readSounds has copied every row into the list.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return sounds;
    }
}
