/*
 * Keeps one shared instance holding two script callbacks and the current suggestion table. Search
 * code raises the callbacks with the typed text, or with the submitted query and scope, and asks
 * getDataCursor for the suggestions that match. Data starts as an empty table, so a cursor
 * requested before setData is empty.
 */
package com.solvavo.search;

import android.app.SearchManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.BaseColumns;

import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Locale;

/**
 * Hands the system search box to the scripts: typed text and submitted queries go to the script's
 * callbacks, and the suggestions that the script sets come back as the search framework's cursor.
 */
public final class SearchDataAdapter {
    /**
     * The column order fixes the row layout in getDataCursor: id, first and second text line,
     * query, then extra data.
     */
    private static final String[] COLUMNS = {BaseColumns._ID, SearchManager.SUGGEST_COLUMN_TEXT_1,
            SearchManager.SUGGEST_COLUMN_TEXT_2, SearchManager.SUGGEST_COLUMN_QUERY,
            SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA};
    private static final SearchDataAdapter instance = new SearchDataAdapter();

    private Function onTextChange;
    private Function onDone;
    private LuaTable data = new LuaTable();

    private SearchDataAdapter() {
    }

    public static SearchDataAdapter getInstance() {
        return instance;
    }

    public void setOnTextChangeCallback(Function callback) {
        onTextChange = callback;
    }

    public void setOnDoneCallback(Function callback) {
        onDone = callback;
    }

    /** The suggestions: each a string, or a table with text and scopeId. */
    public void setData(LuaTable suggestions) {
        data = suggestions;
    }

    public void raiseOnTextChangeCallback(String text) {
        raise(onTextChange, text);
    }

    public void raiseOnDoneCallback(String query, String scopeId) {
        raise(onDone, query, scopeId);
    }

    /** The suggestions whose text holds the typed text, ignoring case; the scope is the second line. */
    public Cursor getDataCursor(String text) {
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        // Both sides are lowercased with Locale.ROOT so the match does not change with the device
        // language; "BAL" matches "Balance", and an empty text matches every suggestion.
        String typed = text.toLowerCase(Locale.ROOT);
        // Only the list part of the table is read; suggestions stored under other keys are
        // ignored.
        for (Object item : data.list) {
            Object suggestion = item instanceof LuaTable ? ((LuaTable) item).getTable("text") : item;
            Object scope = item instanceof LuaTable ? ((LuaTable) item).getTable("scopeId") : LuaNil.nil;
            String scopeId = scope == LuaNil.nil ? null : scope.toString();
            if (suggestion != LuaNil.nil && suggestion.toString().toLowerCase(Locale.ROOT).contains(typed)) {
                // The row id is the count before this row is added, so ids run 0, 1, 2 over the
                // matches; the suggestion also fills the query column.
                cursor.addRow(new Object[]{cursor.getCount(), suggestion, scopeId, suggestion, scopeId});
            }
        }
        return cursor;
    }

    private static void raise(Function callback, Object... args) {
        // With no callback set, raising it does nothing; a failing callback is logged and not
        // rethrown, so the search UI carries on.
        if (callback == null) {
            return;
        }
        try {
            callback.execute(args);
        } catch (Exception e) {
            android.util.Log.e("SearchDataAdapter", "search callback failed", e);
        }
    }
}
