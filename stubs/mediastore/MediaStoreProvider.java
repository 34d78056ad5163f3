/*
 * Stand-in for the host's media store (stubs/): the Android device's MediaProvider, which
 * Robolectric does not have. A ContentProvider for authority "media", backed by SQLite, with the
 * audio columns the app reads. "scan_file" (what MediaScannerConnection.scanFile calls) indexes
 * the file at the given path, or drops its row when the file is gone; the duration is read with
 * FFmpeg through the app's own decoder binding.
 */
package mediastore;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;

import maven.recorder.jnis.FFmpegRenderer;

public class MediaStoreProvider extends ContentProvider {
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE,"
				+ " _display_name TEXT, title TEXT, date_modified INTEGER, duration INTEGER,"
				+ " _size INTEGER, mime_type TEXT)");
		return true;
	}

	/** A Uri that ends in a row id narrows the selection to that row. */
	private String select(Uri uri, String selection) {
		String last = uri.getLastPathSegment();
		if (last == null || !last.matches("\\d+"))
			return selection;
		String byId = "_id = " + Long.parseLong(last);
		return selection == null ? byId : "(" + selection + ") AND " + byId;
	}

	/** As the host's store does, cursors follow the store: every change notifies them (a list requeries). */
	private void changed() {
		getContext().getContentResolver().notifyChange(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null);
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		Cursor cursor = db.query("files", projection, select(uri, selection), args, null, null, sortOrder);
		cursor.setNotificationUri(getContext().getContentResolver(), MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
		return cursor;
	}

	@Override
	public synchronized int update(Uri uri, ContentValues values, String selection, String[] args) {
		int count = db.update("files", values, select(uri, selection), args);
		changed();
		return count;
	}

	@Override
	public synchronized int delete(Uri uri, String selection, String[] args) {
		int count = db.delete("files", select(uri, selection), args);
		changed();
		return count;
	}

	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {
		Uri row = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, db.insert("files", null, values));
		changed();
		return row;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public synchronized Bundle call(String method, String arg, Bundle extras) {
		Bundle out = new Bundle();
		if (!"scan_file".equals(method))
			return out;
		File file = new File(arg);
		if (!file.isFile()) {
			db.delete("files", "_data = ?", new String[] { file.getAbsolutePath() });
			changed();
			return out;
		}
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		String ext = dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
		ContentValues values = new ContentValues();
		values.put("_data", file.getAbsolutePath());
		values.put("_display_name", name);
		values.put("title", dot < 0 ? name : name.substring(0, dot));
		values.put("date_modified", file.lastModified() / 1000);
		values.put("_size", file.length());
		values.put("mime_type", ext.equals("wav") ? "audio/x-wav" : ext.equals("mp3") ? "audio/mpeg" : "application/octet-stream");
		values.put("duration", durationMs(file));
		long id = db.insertWithOnConflict("files", null, values, SQLiteDatabase.CONFLICT_REPLACE);
		changed();
		out.putParcelable(Intent.EXTRA_STREAM, ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id));
		return out;
	}

	private static long durationMs(File file) {
		FFmpegRenderer reader = new FFmpegRenderer();
		long duration = 0;
		if (reader.initDecoder() >= 0 && reader.setDataSource(file.getAbsolutePath()) >= 0)
			duration = reader.getDurationOfAPI() / 1000;
		reader.codecReleaser();
		return duration;
	}
}
