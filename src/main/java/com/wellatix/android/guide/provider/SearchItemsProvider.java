/*
 * Serves search suggestions to the Android search framework from the SearchItems index. onCreate
 * starts the background load. query maps suggestion URIs to a MatrixCursor whose rows hold an id,
 * the headline, the category, and the headline again as intent data. Shortcut refresh URIs get
 * null. Selection, selection arguments and sort order are rejected, and insert, update and delete
 * are not supported.
 */
package com.wellatix.android.guide.provider;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.TextUtils;

import com.wellatix.android.guide.tlc.TravelItem;

import java.util.List;

/**
 * content provider for travel item search suggestions
 */
public class SearchItemsProvider extends ContentProvider {

	/**
	 * Suggestion URIs must use this authority to be recognised; the matcher is built from its
	 * value once, when the class loads.
	 */
	public static String AUTHORITY = "wellatix.travelitems.insight";

	private static final UriMatcher sURIMatcher = buildUriMatcher();
	/**
	 * The column order must match the order of values in columnValuesOfWord.
	 */
	private static final String[] COLUMNS = new String[] {
			"_id", SearchManager.SUGGEST_COLUMN_TEXT_1,
			SearchManager.SUGGEST_COLUMN_TEXT_2,
			SearchManager.SUGGEST_COLUMN_INTENT_DATA };
	protected static final int SEARCH_SUGGEST = 0;
	protected static final int SHORTCUT_REFRESH = 1;

	/**
	 * The bare path and the path with one trailing segment map to the same code, so a request with
	 * or without a typed term is accepted.
	 */
	protected static UriMatcher buildUriMatcher() {
		UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
		matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY,
		SEARCH_SUGGEST);
		matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY + "/*",
		SEARCH_SUGGEST);
		matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_SHORTCUT,
		SHORTCUT_REFRESH);
		matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_SHORTCUT + "/*",
		SHORTCUT_REFRESH);
		return matcher;
	}

	@Override
	public boolean onCreate() {
		Resources pResources = getContext().getResources();
		// The index loads on its own thread, so queries arriving early may return few or no rows.
		SearchItems.getInstance().ensureLoaded(pResources,
				getContext().getPackageName(),getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
	String[] selectionArgs, String sortOrder) {

		if (!TextUtils.isEmpty(selection)) {
			throw new IllegalArgumentException("selection not allowed for "	+ uri);
		}
		if (selectionArgs != null && selectionArgs.length != 0) {
			throw new IllegalArgumentException("selectionArgs not allowed for "	+ uri);
		}
		if (!TextUtils.isEmpty(sortOrder)) {
			throw new IllegalArgumentException("sortOrder not allowed for "	+ uri);
		}

		Cursor aCursor;
		switch (sURIMatcher.match(uri)) {
			case SEARCH_SUGGEST:
				String query = null;
				// The last segment is the typed text; a bare suggest path leaves query null, which
				// getSuggestions turns into the empty string, and that yields no rows.
				if (uri.getPathSegments().size() > 1) {
					query = uri.getLastPathSegment().toLowerCase();
				}
				aCursor = getSuggestions(query,projection);
				break;
			case SHORTCUT_REFRESH:
				String shortcutId = null;
				if (uri.getPathSegments().size() > 1) {
					shortcutId = uri.getLastPathSegment();
				}
				aCursor = refreshShortcut(shortcutId, projection);
				break;
			default:
				throw new IllegalArgumentException("Unknown URL " + uri);
		}

		return aCursor;
	}

	/**
	 * Initiale Liste der Suchergebnisse
	 */
	private Cursor getSuggestions(String query, String[] projection) {

		if (query == null) {
			query = "";
		} else {
			query = query.toLowerCase();
		}

		List<TravelItem> aItems
					= SearchItems.getInstance().getLeadingMatches(query);

		MatrixCursor cursor = new MatrixCursor(COLUMNS);
		// Row ids run 0, 1, 2 and so on in list order, giving each row its _id.
		long id = 0;
		for (TravelItem word : aItems) {
			cursor.addRow(columnValuesOfWord(id++, word));
		}
		return cursor;
	}

	private Object[] columnValuesOfWord(long id, TravelItem pTravelItem) {
		return new Object[] { id, 
				pTravelItem.getHeadline(),
				pTravelItem.getCat(),
				// the headline also serves as the intent data
				pTravelItem.getHeadline()
				};
	}

	private Cursor refreshShortcut(String shortcutId, String[] projection) {
		// No shortcut data is produced; the id and projection are not read.
		return null;
	}

	@Override
	public String getType(Uri uri) {
		switch (sURIMatcher.match(uri)) {
			case SEARCH_SUGGEST:
				return SearchManager.SUGGEST_MIME_TYPE;
			case SHORTCUT_REFRESH:
				return SearchManager.SHORTCUT_MIME_TYPE;
			default:
				throw new IllegalArgumentException("Unknown URL " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
	String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

}
