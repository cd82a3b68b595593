/*
 * Exposes three SQLite tables (favorites, playlists and last-viewed entries) through a
 * ContentProvider. A UriMatcher maps each table path and each table/# path to a code, and every
 * create, read, update and delete method switches on that code. The tables are created by
 * DatabaseHelper the first time a method opens the database. Writes notify observers of the
 * request Uri, and query registers that same Uri on the cursor it returns, so cursors registered
 * on the Uri are told to reload. Each row path ends in a numeric segment that each method turns
 * into its own WHERE clause.
 */
package draterix.media.xxplayer.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.util.Arrays;

public class MyProvider extends ContentProvider {

	/**
	 * Root Uri of the authority. insert builds the Uri it returns from this root rather than from
	 * the table path.
	 */
	public static final Uri contentUri = Uri
			.parse("content://marvella.media.player.authorities_my_provider/");
	/**
	 * Table Uris that clients pass in. Their last path segment must equal a path registered with
	 * uriMatcher below, or every method throws.
	 */
	public static final Uri playlistUri = Uri
			.parse("content://marvella.media.player.authorities_my_provider/table_playlist");
	public static final Uri favoriteUri = Uri
			.parse("content://marvella.media.player.authorities_my_provider/table_favorite");
	public static final Uri lastViewUri = Uri
			.parse("content://marvella.media.player.authorities_my_provider/table_last_view");

	private static final UriMatcher uriMatcher = new UriMatcher(
			UriMatcher.NO_MATCH);

	// Match codes: 1/2 favorites, 3/4 playlists, 5/6 last viewed; the even
	// codes address a single row by id.
	static {

		uriMatcher.addURI("marvella.media.player.authorities_my_provider", "table_favorite",
				1);
		uriMatcher.addURI("marvella.media.player.authorities_my_provider", "table_favorite/#",
				2);
		uriMatcher.addURI("marvella.media.player.authorities_my_provider", "table_playlist",
				3);
		uriMatcher.addURI("marvella.media.player.authorities_my_provider", "table_playlist/#",
				4);
		uriMatcher.addURI("marvella.media.player.authorities_my_provider", "table_last_view",
				5);
		uriMatcher.addURI("marvella.media.player.authorities_my_provider", "table_last_view/#",
				6);

	}

	/**
	 * Opens db_watch_video at schema version 1. Tables are created on first open of the database,
	 * not when the provider starts.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context) {
			super(context, "db_watch_video", null,
					1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// playlist_name is UNIQUE, so inserting an existing name fails and insert() reports
			// that no row was added.
			db.execSQL("CREATE TABLE IF NOT EXISTS table_playlist ( _id INTEGER PRIMARY KEY AUTOINCREMENT,playlist_name VARCHAR UNIQUE);");
			// position_video and position_playlist default to 0, and date_added defaults to the
			// insert time, so callers may leave them out of ContentValues.
			db.execSQL("CREATE TABLE IF NOT EXISTS table_favorite ( _id INTEGER PRIMARY KEY AUTOINCREMENT, position_video INTEGER DEFAULT 0, position_playlist INTEGER DEFAULT 0, other VARCHAR, playlist_name VARCHAR, type VARCHAR, channel_id VARCHAR, channel_title VARCHAR, track_id VARCHAR, track_name VARCHAR, track_duration VARCHAR, stream VARCHAR, artwork VARCHAR, publishedAt VARCHAR, date_added DATETIME DEFAULT CURRENT_TIMESTAMP);");
			db.execSQL("CREATE TABLE IF NOT EXISTS table_last_view ( _id INTEGER PRIMARY KEY AUTOINCREMENT, other VARCHAR, track_id VARCHAR, date_added DATETIME DEFAULT CURRENT_TIMESTAMP);");

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.i("AppProvider", "on upgrade table");
			// Every statement in onCreate uses IF NOT EXISTS. Existing tables and their rows are
			// kept unchanged, and only missing tables get created.
			onCreate(db);
		}

	}

	private DatabaseHelper dbHelper;

	@Override
	public String getType(Uri uri) {
		// Table paths get a dir MIME type and row paths get an item type. An unmatched Uri throws.
		switch (uriMatcher.match(uri)) {
		case 1:
			return "vnd.android.cursor.dir/vnd.examplevendor.all_favorite";
		case 2:
			return "vnd.android.cursor.item/vnd.examplevendor.single_favorite";
		case 3:
			return "vnd.android.cursor.dir/vnd.examplevendor.all_playlist";
		case 4:
			return "vnd.android.cursor.item/vnd.examplevendor.single_playlist";
		case 5:
			return "vnd.android.cursor.dir/vnd.examplevendor.all_last_view";
		case 6:
			return "vnd.android.cursor.item/vnd.examplevendor.single_last_view";
		default:
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
	}

	@Override
	public int delete(Uri uri, String select, String[] selectArgs) {
		String table = null;
		String where = null;
		String id = null;
		// Row paths AND the caller's selection in front of a clause built from the last path
		// segment. Table paths use the selection as given, so a null selection deletes every row
		// of that table.
		switch (uriMatcher.match(uri)) {
		case 2:
			table = "table_favorite";
			// For favorites the segment is compared with track_id, not _id. For example,
			// table_favorite/42 deletes rows whose track_id is 42.
			id = uri.getLastPathSegment();
			where = "track_id = " + id;
			if (!TextUtils.isEmpty(select)) {
				where = select + " AND " + where;
			}
			break;
		case 4:
			table = "table_playlist";
			id = uri.getLastPathSegment();
			where = "_id = " + id;
			if (!TextUtils.isEmpty(select)) {
				where = select + " AND " + where;
			}
			break;
		case 1:
			table = "table_favorite";
			where = select;
			break;
		case 3:
			table = "table_playlist";
			where = select;
			break;
		case 6:
			table = "table_last_view";
			// Last-view row paths also match on track_id.
			id = uri.getLastPathSegment();
			where = "track_id = " + id;
			if (!TextUtils.isEmpty(select)) {
				where = select + " AND " + where;
			}
			break;
		case 5:
			table = "table_last_view";
			where = select;
			break;
		default:
			throw new IllegalArgumentException("Wrong URI: " + uri);
		}
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int count = db.delete(table, where, selectArgs);
		// Observers are notified even when no row was deleted.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public boolean onCreate() {
		Log.d("AppProvider", "on create DB");
		// Only builds the helper. The database file is opened by the first call to
		// getReadableDatabase or getWritableDatabase.
		dbHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// A null values map is rejected before the database is opened.
		if (values == null) {
			throw new NullPointerException();
		}
		Uri uriResult = null;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		long newId = -1;
		String table = null;
		// Row paths insert into the same table as their table path, and the trailing id plays no
		// part.
		switch (uriMatcher.match(uri)) {
		case 1:
			table = "table_favorite";
			break;
		case 2:
			table = "table_favorite";
			break;
		case 3:
			table = "table_playlist";
			break;
		case 4:
			table = "table_playlist";
			break;
		case 5:
			table = "table_last_view";
			break;
		case 6:
			table = "table_last_view";
			break;
		default:
			throw new IllegalArgumentException("Invalid Uri: " + uri);
		}
		newId = db.insert(table, null, values);
		// db.insert returns -1 on failure, for instance a duplicate playlist_name. In that case
		// null is returned and no change is sent. On success, a new row id of 7 yields the root
		// Uri with /7 appended.
		if (newId > 0) {
			uriResult = ContentUris.withAppendedId(contentUri, newId);
			getContext().getContentResolver().notifyChange(uri, null);
			Log.i("AppProvider", "INSERTED");
		} else {
			Log.i("AppProvider", "NOT INSERTED");
		}
		return uriResult;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		String table = null;
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		// In all three tables, row paths restrict the query to _id equal to the last segment. For
		// example, table_playlist/3 adds "_id =3", which the builder ANDs with any caller
		// selection.
		switch (uriMatcher.match(uri)) {
		case 1:
			table = "table_favorite";
			break;
		case 2:
			table = "table_favorite";
			qb.appendWhere("_id =" + uri.getLastPathSegment());
			break;
		case 3:
			table = "table_playlist";
			break;
		case 4:
			table = "table_playlist";
			qb.appendWhere("_id =" + uri.getLastPathSegment());
			break;
		case 5:
			table = "table_last_view";
			break;
		case 6:
			table = "table_last_view";
			qb.appendWhere("_id =" + uri.getLastPathSegment());
			break;
		default:
			throw new IllegalArgumentException("Invalid Uri: " + uri);
		}
		Log.i("query", table);
		// The selection is logged only when it and its arguments are both non-null.
		if (selection != null && selectionArgs != null) {
			Log.i("query", selection);
			Log.i("query", Arrays.toString(selectionArgs));
		}
		qb.setTables(table);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = qb.query(db, projection, selection, selectionArgs,
				null, null, sortOrder);
		// Registers the request Uri, so later notifyChange calls on it mark this cursor for
		// reload.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String select,
			String[] selectArgs) {
		// The table defaults to favorites, and only codes 3 to 6 switch it. The caller's selection
		// is the where clause unless a row path rewrites it.
		String table = "table_favorite";
		String where = select;
		int uriMatch = uriMatcher.match(uri);
		switch (uriMatch) {
		case 1:
			where = select;
			break;
		case 2:
			// A favorite row path matches track_id, while playlist and last-view row paths match
			// _id. Any caller selection is ANDed in front.
			String id = uri.getLastPathSegment();
			if (TextUtils.isEmpty(select)) {
				where = "track_id = " + id;
			} else {
				where = select + " AND track_id = " + id;
			}
			break;
		case 3:
			table = "table_playlist";
			where = select;
			break;
		case 4:
			table = "table_playlist";
			id = uri.getLastPathSegment();
			if (TextUtils.isEmpty(select)) {
				where = "_id = " + id;
			} else {
				where = select + " AND _id = " + id;
			}
			break;
		case 5:
			table = "table_last_view";
			where = select;
			break;
		case 6:
			table = "table_last_view";
			id = uri.getLastPathSegment();
			if (TextUtils.isEmpty(select)) {
				where = " _id = " + id;
			} else {
				where = select + " AND _id = " + id;
			}
			break;
		default:
			throw new IllegalArgumentException("Wrong URI: " + uri);
		}
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int count = db.update(table, values, where, selectArgs);
		// Observers are notified whatever the updated count.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

}
