/*
 * Supplies search suggestions: live results from SearchDataAdapter while text is typed, and the
 * stored recent queries otherwise.
 */
package com.garsaza.SBISecure;

import android.content.SearchRecentSuggestionsProvider;
import android.database.Cursor;
import android.net.Uri;

import com.solvavo.search.SearchDataAdapter;

public class OnlineOTPSearchSuggestionProvider extends SearchRecentSuggestionsProvider {
    public final static String AUTHORITY = "com.garsaza.SBISecure.OnlineOTPSuggestionProvider";
    /**
     * Query mode combined with two-line mode, so each saved query can carry a second line of text.
     */
    public final static int MODE = DATABASE_MODE_QUERIES | DATABASE_MODE_2LINES;
    private SearchDataAdapter mSearchAdapter;

    public OnlineOTPSearchSuggestionProvider() {
        setupSuggestions(AUTHORITY, MODE);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // A null argument array or an empty first argument means nothing is typed, and the base
        // provider answers from recent queries.
        if (selectionArgs != null && !selectionArgs[0].equals("")) {
            if (mSearchAdapter == null) {
                mSearchAdapter = SearchDataAdapter.getInstance();
            }
            mSearchAdapter.raiseOnTextChangeCallback(selectionArgs[0]);
            return mSearchAdapter.getDataCursor(selectionArgs[0]);
        } else {
            return super.query(uri, projection, selection, selectionArgs, sortOrder);
        }
    }

}
