/*
 * Passes each of its three script calls, by index, to the shared SearchDataAdapter, casting the
 * single argument to a function or a table; it always returns null.
 */
package com.solvavo.search;

import com.solvavo.libintf.Library;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

/**
 * The script library kony.search: sets the callbacks and suggestions of the system search box.
 */
public final class SearchLibrary implements Library {
    /**
     * Each name's index is what execute switches on; setData replaces the suggestions as a whole.
     */
    private static final String[] methodNames = {"setOnTextChangeCallback", "setOnDoneCallback", "setData"};

    @Override
    public String[] getMethods() {
        return methodNames;
    }

    @Override
    public Object[] execute(int methodIndex, Object[] args) {
        SearchDataAdapter adapter = SearchDataAdapter.getInstance();
        switch (methodIndex) {
            case 0:
                adapter.setOnTextChangeCallback((Function) args[0]);
                break;
            case 1:
                adapter.setOnDoneCallback((Function) args[0]);
                break;
            case 2:
                adapter.setData((LuaTable) args[0]);
                break;
        }
        return null;
    }

    @Override
    public String getNameSpace() {
        return "kony.search";
    }
}
