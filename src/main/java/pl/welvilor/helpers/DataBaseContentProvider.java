/*
 * Content provider whose every method is synchronized on the instance. query, insert and getType
 * return null, update reports zero rows, and delete throws UnsupportedOperationException.
 */
package pl.welvilor.helpers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

public class DataBaseContentProvider extends ContentProvider {

	@Override
	public synchronized boolean onCreate() {
	    
		// Returning false tells Android the provider did not load successfully.
		return false;
	}

	
	
	@Override
	public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
	    throw new UnsupportedOperationException("unsopported operation exception");
	}

	@Override
	public synchronized String getType(Uri uri) {
		return null;
	}

	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		
		return null;
	}

	

	@Override
	public synchronized int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return 0;
	}
}
