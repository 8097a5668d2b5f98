/*
 * Serves profile records through the ContentProvider interface by passing each query, insert,
 * update and delete straight to one SQLite table, whose selection, arguments and sort order come
 * from the caller. A helper built in onCreate opens profile.db on first use and creates the table
 * with two text columns. The platform calls onCreate before any other method, which is why the
 * other methods can use the helper without a null check.
 */
package com.elrevio.MusicCupid;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The provider behind UsersProfileDB.AuthenticationInfo.CONTENT_URI: one SQLite table of user
 * records with the Profile.COL_ columns. Selections are passed to SQLite as given.
 */
public class ProfileDB extends ContentProvider {
	private static final String TABLE = "profile";
	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		helper = new ProfileHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Null groupBy and having; a null projection gives every column of the table.
		return helper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// SQLiteDatabase.insert returns the new row id, which is appended to the caller's uri, so
		// row 5 comes back as that uri followed by /5.
		return ContentUris.withAppendedId(uri, helper.getWritableDatabase().insert(TABLE, null, values));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Returns the number of rows SQLite removed; a null selection matches every row.
		return helper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return helper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	private static class ProfileHelper extends SQLiteOpenHelper {
		ProfileHelper(Context context) {
			// Database version 1; onCreate below runs only when the file does not exist yet.
			super(context, "profile.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Both columns are plain TEXT, so the expiry is stored as whatever string the caller
			// puts in it.
			db.execSQL("CREATE TABLE " + TABLE + " (" + Profile.COL_msisdn + " TEXT, " + Profile.COL_expireddate + " TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
