package com.wellatix.android.guide.dst.provider;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.wellatix.android.guide.provider.SearchItems;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.List;

/**
 * Provides access to a dictionary of sight items. This is used to provide search suggestions from a custom search
 * dialog that the user has initiated from the application.
 */
public class SearchItemsProvider extends ContentProvider {

    /**
     * The authority key for this content provider.
     */
    public static String AUTHORITY = "wellatix.travelitems.insight";

    /*
     * The Sight item columns we'll include in our search suggestions. There are others that could be used to further
     * customize the suggestions, see the docs in {@link SearchManager} for the details.
     */
    private static final String[] COLUMNS = {BaseColumns._ID, SearchManager.SUGGEST_COLUMN_TEXT_1,
            SearchManager.SUGGEST_COLUMN_TEXT_2, SearchManager.SUGGEST_COLUMN_INTENT_DATA};

    /**
     * The URI Matcher used by this content provider.
     */
    private static final UriMatcher sURIMatcher = buildUriMatcher();

    /**
     * Match code for suggestion queries, with or without a trailing query segment; query() and
     * getType() branch on it.
     */
    protected static final int SEARCH_SUGGEST = 0;

    /**
     * Match code for shortcut refresh URIs; refreshShortcut() answers these with a null cursor.
     */
    protected static final int SHORTCUT_REFRESH = 1;

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onCreate() {
        // The suggestion data is loaded once here, when the provider is created, so later queries
        // can match against it.
        final Resources lResources = getContext().getResources();
        SearchItems.getInstance().ensureLoaded(lResources, getContext().getPackageName(), getContext());
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Cursor query(final Uri uri, final String[] projection, final String selection,
            final String[] selectionArgs, final String sortOrder) {

        /*
         * Use the UriMatcher to see what kind of query we have and format the db query accordingly
         */
        Cursor lResult = null;

        // Filtering and ordering come only from the URI path, so any selection, argument or sort
        // order is rejected rather than silently ignored.
        if (!TextUtils.isEmpty(selection)) {
            throw new IllegalArgumentException("selection not allowed for " + uri);
        }
        if (selectionArgs != null && selectionArgs.length != 0) {
            throw new IllegalArgumentException("selectionArgs not allowed for " + uri);
        }
        if (!TextUtils.isEmpty(sortOrder)) {
            throw new IllegalArgumentException("sortOrder not allowed for " + uri);
        }

        switch (sURIMatcher.match(uri)) {
            case SEARCH_SUGGEST:
                String lLastSegment = null;
                // A bare suggestion path has one segment and no query text; only a second segment
                // carries the typed text, which is lowercased here.
                if (uri.getPathSegments().size() > 1) {
                    lLastSegment = uri.getLastPathSegment().toLowerCase();
                }
                lResult = getSuggestions(lLastSegment, projection);
                break;
            case SHORTCUT_REFRESH:
                String lShortcutId = null;
                // The shortcut id, when present, is the last path segment and is passed on
                // unchanged.
                if (uri.getPathSegments().size() > 1) {
                    lShortcutId = uri.getLastPathSegment();
                }
                lResult = refreshShortcut(lShortcutId, projection);
                break;
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }

        return lResult;
    }

    /**
     * Returns a Cursor with one row for each Sight item whose headline matches the query.
     * 
     * @param query
     *            the search query text, may be null
     * @param columns
     *            the requested columns (unused, all suggestion columns are returned)
     */
    private Cursor getSuggestions(final String query, final String[] columns) {
        /*
         * The matching is done on a lowercase string; a null query is treated as empty.
         */
        String lQuery = query;
        if (query == null) {
            lQuery = "";
        } else {
            lQuery = query.toLowerCase();
        }

        // An empty query is still passed on, so what a bare suggestion URI lists depends on how
        // SearchItems treats an empty prefix.
        List<TravelItem> lItems = SearchItems.getInstance().getLeadingMatches(lQuery);

        final MatrixCursor lMatrixCursor = new MatrixCursor(COLUMNS);

        // Row ids count up from 0 in match order, so the same id can mean a different item on the
        // next query.
        long lId = 0;
        for (TravelItem _word : lItems) {
            lMatrixCursor.addRow(columnValuesOfWord(lId++, _word));
        }
        return lMatrixCursor;
    }

    /**
     * Builds the column values of one suggestion row, in the order of {@link #COLUMNS}.
     * 
     * @param id
     *            suggestion row id.
     * @param pTravelItem
     *            Sight item this row represents; its headline is also used as SUGGEST_COLUMN_INTENT_DATA.
     */
    private Object[] columnValuesOfWord(final long id, final TravelItem pTravelItem) {
        // Values must follow the order of COLUMNS: id, text 1, text 2, intent data; the headline
        // fills both text 1 and the intent data.
        final Object[] lColumnValues =
                new Object[]{id, pTravelItem.getHeadline(), pTravelItem.getCat(), pTravelItem.getHeadline()};
        return lColumnValues;
    }

    /**
     * Shortcut refreshing is not supported; always returns null.
     * 
     * @param shortcutId
     *            identifier for the shortcut.
     * @param projection
     *            the list of columns to put into the cursor.
     */
    private Cursor refreshShortcut(final String shortcutId, final String[] projection) {
        return null;
    }

    /**
     * {@link UriMatcher} that maps incoming URIs to the method that should be used to satisfy them.
     * 
     * @see #query
     */
    protected static UriMatcher buildUriMatcher() {

        // Unmatched URIs map to NO_MATCH, which query() and getType() turn into
        // IllegalArgumentException.
        final UriMatcher lMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        lMatcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY, SEARCH_SUGGEST);
        lMatcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY + "/*", SEARCH_SUGGEST);
        lMatcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_SHORTCUT, SHORTCUT_REFRESH);
        lMatcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_SHORTCUT + "/*", SHORTCUT_REFRESH);

        return lMatcher;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getType(final Uri uri) {

        String lResult = "";
        switch (sURIMatcher.match(uri)) {
            case SEARCH_SUGGEST:
                lResult = SearchManager.SUGGEST_MIME_TYPE;
                break;
            case SHORTCUT_REFRESH:
                lResult = SearchManager.SHORTCUT_MIME_TYPE;
                break;
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }

        return lResult;
    }

    /**
     * {@inheritDoc} Not used.
     */
    @Override
    public int update(final Uri uri, final ContentValues values, final String selection, final String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    /**
     * {@inheritDoc} Not used.
     */
    @Override
    public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    /**
     * {@inheritDoc} Not used.
     */
    @Override
    public Uri insert(final Uri uri, final ContentValues values) {
        throw new UnsupportedOperationException();
    }

}
