/*
 * Robolectric tests for the system search in the app, covering both typed suggestions and
 * submitted queries. The setup starts the activity, registers recording callbacks for text changes
 * and for a finished search, and gives kony.search two entries: a plain string and a table with a
 * text and a scopeId. Suggestions are read by querying the suggestion provider's URI through the
 * content resolver, the same way the system search box would. A submitted query arrives as a new
 * ACTION_SEARCH intent; it is passed to the done callback and also saved as a recent query, which
 * later empty queries return.
 */
package com.garsaza.SBISecure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The system search: typed text through the suggestion provider, and the submitted query. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    /**
     * The URI is built from the provider's authority and the standard suggestion path, so queries
     * reach OnlineOTPSearchSuggestionProvider.
     */
    private static final Uri SUGGESTIONS = Uri.parse("content://" + OnlineOTPSearchSuggestionProvider.AUTHORITY
            + "/" + SearchManager.SUGGEST_URI_PATH_QUERY);
    private final List<Object> typed = new ArrayList<>();
    private final List<Object> done = new ArrayList<>();
    private OnlineOTP activity;

    @Before
    public void startWithCallbacks() {
        activity = Robolectric.buildActivity(OnlineOTP.class).setup().get();
        KonyJSVM.call("kony.search", "setOnTextChangeCallback", recorder(typed));
        KonyJSVM.call("kony.search", "setOnDoneCallback", recorder(done));
        LuaTable data = new LuaTable();
        data.add("Balance");
        LuaTable scoped = new LuaTable();
        scoped.setTable("text", "Mini statement");
        scoped.setTable("scopeId", "accounts");
        data.add(scoped);
        // The entries are registered after both callbacks are set.
        KonyJSVM.call("kony.search", "setData", data);
    }

    @Test
    public void typedTextGetsTheScriptsSuggestions() {
        // "STATE" matches "Mini statement" without regard to case, and it does not occur in
        // "Balance", so one row is expected.
        Cursor cursor = query("STATE");
        assertEquals(Arrays.asList("STATE"), typed);
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("Mini statement", text(cursor, SearchManager.SUGGEST_COLUMN_TEXT_1));
        // The entry's scopeId comes back in the intent extra data column, which the system puts in
        // the search intent when the suggestion is picked.
        assertEquals("accounts", text(cursor, SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA));
    }

    @Test
    public void submittedQueryIsSavedAndHandedToTheScript() throws InterruptedException {
        activity.onNewIntent(new Intent(Intent.ACTION_SEARCH)
                .putExtra(SearchManager.QUERY, "balance").putExtra("intent_extra_data_key", "accounts"));
        // The done callback receives the query and then the extra data, in that order.
        assertEquals(Arrays.asList("balance", "accounts"), done);

        Cursor recents = query("");
        for (long end = System.currentTimeMillis() + 5000; recents.getCount() == 0 && System.currentTimeMillis() < end; ) {
            Thread.sleep(20); // the query is saved on a background thread
            recents = query("");
        }
        // Reading the recent queries with empty text does not reach the text-change callback.
        assertTrue(typed.isEmpty());
        assertTrue(recents.moveToFirst());
        assertEquals("balance", text(recents, SearchManager.SUGGEST_COLUMN_TEXT_1));
        // The saved query keeps its extra data in the second text column.
        assertEquals("accounts", text(recents, SearchManager.SUGGEST_COLUMN_TEXT_2));
    }

    @Test
    public void otherIntentsAreNotSearches() {
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW));
        assertTrue(done.isEmpty());
        // "zzz" matches neither entry, and no query has been saved, so the cursor is empty.
        assertFalse(query("zzz").moveToFirst());
    }

    private static Cursor query(String text) {
        return RuntimeEnvironment.getApplication().getContentResolver()
                .query(SUGGESTIONS, null, " ?", new String[]{text}, null);
    }

    private static String text(Cursor cursor, String column) {
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }

    private static Function recorder(List<Object> into) {
        return new Function() {
            @Override
            public Object[] execute(Object[] args) {
                // All arguments are kept, so a two-argument callback adds two entries.
                into.addAll(Arrays.asList(args));
                return null;
            }
        };
    }
}
