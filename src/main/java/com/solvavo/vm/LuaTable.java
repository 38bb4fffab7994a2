/*
 * Stores the list part in a Vector and everything else in a Hashtable, with number keys normalized
 * to Double so that 2 and 2.0 reach the same entry. Reads look in the list first, then in the map.
 * Writes to the list keep nil in place, and add pulls the keys that follow out of the map so the
 * list stays contiguous.
 */
package com.solvavo.vm;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The script table: a list part indexed from 1 and a map part for every other key. A missing key
 * reads as LuaNil.nil.
 */
public class LuaTable implements Serializable {
    public Vector list;
    public Hashtable map;

    public LuaTable() {
        this(0, 0);
    }

    public LuaTable(int listCapacity, int mapCapacity) {
        list = new Vector(Math.max(listCapacity, 1));
        map = new Hashtable(Math.max(mapCapacity, 1));
    }

    public Object getTable(Object key) {
        int index = listIndex(key);
        // With three list elements, key 2.0 returns element 1 of the Vector; key 0, 4.5 or a
        // string falls through to the map.
        if (index >= 1 && index <= list.size()) {
            return list.get(index - 1);
        }
        Object value = key == null ? null : map.get(mapKey(key));
        // A null key or an absent map entry reads as LuaNil.nil.
        return value == null ? LuaNil.nil : value;
    }

    /**
     * A number key inside the list, or one past its end, sets or appends there (nil included, so
     * positions are kept); any other key goes to the map, where nil removes it.
     */
    public void setTable(Object key, Object value) {
        if (key == null) {
            return;
        }
        int index = listIndex(key);
        if (index >= 1 && index <= list.size() + 1) {
            Object element = value == null ? LuaNil.nil : value;
            if (index <= list.size()) {
                list.set(index - 1, element);
            } else {
                add(element);
            }
        } else if (value == null || value == LuaNil.nil) {
            map.remove(mapKey(key));
        } else {
            map.put(mapKey(key), value);
        }
    }

    /** Appends to the list, and moves the keys that then follow it from the map into it. */
    public void add(Object value) {
        list.add(value == null ? LuaNil.nil : value);
        Object next;
        // Example: list [a] and map {3.0=c}; add(b) gives [a, b], then key 3.0 leaves the map and
        // the list becomes [a, b, c].
        while ((next = map.remove((double) (list.size() + 1))) != null) {
            list.add(next);
        }
    }

    public void addAll(Vector values) {
        for (Object value : values) {
            add(value);
        }
    }

    public Object[] getArrayValues() {
        return list.toArray();
    }

    public int hashSize() {
        return map.size();
    }

    public int size() {
        return list.size();
    }

    private static int listIndex(Object key) {
        if (key instanceof Number) {
            double number = ((Number) key).doubleValue();
            // Only whole numbers from 1 to Integer.MAX_VALUE count as list positions; 0 means not
            // a position.
            if (number == Math.floor(number) && number >= 1 && number <= Integer.MAX_VALUE) {
                return (int) number;
            }
        }
        return 0;
    }

    private static Object mapKey(Object key) {
        // Integer 3 and Double 3.0 both become 3.0, so map lookups do not depend on the number
        // type.
        return key instanceof Number ? (Object) ((Number) key).doubleValue() : key;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("{");
        for (Object value : list) {
            text.append(text.length() > 1 ? ", " : "").append(value);
        }
        for (Object key : map.keySet()) {
            text.append(text.length() > 1 ? ", " : "").append(key).append('=').append(map.get(key));
        }
        return text.append('}').toString();
    }
}
