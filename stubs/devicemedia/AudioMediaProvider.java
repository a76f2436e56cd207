/*
 * Stand-in for the device's media store, which is the device's and not the app's: a content
 * provider for MediaStore.Audio.Media URIs (content://media/<volume>/audio/media). Rows inserted
 * through ContentResolver are kept in an in-memory SQLite table per volume and queries are
 * answered with the projection, selection and sort order asked. It is not in the app's manifest:
 * whoever hosts the app registers it under the "media" authority.
 */
package devicemedia;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

public class AudioMediaProvider extends ContentProvider {

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		for (String volume : new String[] {"external", "internal"}) {
			db.execSQL("CREATE TABLE " + volume + " (" + MediaStore.Audio.Media._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ MediaStore.Audio.Media.DATA + " TEXT, " + MediaStore.Audio.Media.TITLE + " TEXT, "
					+ MediaStore.Audio.Media.DISPLAY_NAME + " TEXT, " + MediaStore.Audio.Media.ARTIST + " TEXT, "
					+ MediaStore.Audio.Media.ALBUM + " TEXT, " + MediaStore.Audio.Media.DURATION + " INTEGER, "
					+ MediaStore.Audio.Media.IS_MUSIC + " INTEGER)");
		}
		return true;
	}

	private static String table(Uri uri) {
		return uri.getPathSegments().get(0);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
	}

	/** A URI that ends in a row's id stands for that row alone. */
	private static boolean isRow(Uri uri) {
		return uri.getPathSegments().size() > 3;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		if (isRow(uri)) {
			return db.delete(table(uri), MediaStore.Audio.Media._ID + " = ?", new String[] {uri.getLastPathSegment()});
		}
		return db.delete(table(uri), selection, selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		if (isRow(uri)) {
			return db.update(table(uri), values, MediaStore.Audio.Media._ID + " = ?", new String[] {uri.getLastPathSegment()});
		}
		return db.update(table(uri), values, selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
