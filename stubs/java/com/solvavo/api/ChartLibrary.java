package com.solvavo.api;

import com.solvavo.libintf.Library;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in for the chart component that draws kony.ui.Chart2d3d widgets: outside code, not part of
 * this project. It draws nothing; it keeps, per chart widget (the first argument), what each call
 * gives it, in order: the method's name followed by the other arguments.
 */
public final class ChartLibrary implements Library {
    private static final String[] methodNames = {"updatedata", "setdata", "adddata", "setProperties", "setEvents"};
    private static final Map<Object, List<Object[]>> given = Collections.synchronizedMap(new WeakHashMap<>());

    @Override
    public String[] getMethods() {
        return methodNames;
    }

    @Override
    public String getNameSpace() {
        return "kony.ui.Chart2d3d";
    }

    @Override
    public Object[] execute(int method, Object[] args) {
        Object[] call = new Object[args.length];
        call[0] = methodNames[method];
        System.arraycopy(args, 1, call, 1, args.length - 1);
        given.computeIfAbsent(args[0], widget -> new ArrayList<>()).add(call);
        return null;
    }

    /** What the chart widget was given, one entry a call. */
    public static List<Object[]> given(Object widget) {
        List<Object[]> calls = given.get(widget);
        return calls == null ? Collections.emptyList() : calls;
    }
}
