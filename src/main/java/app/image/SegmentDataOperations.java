/*
 * Declares, with no behaviour of its own, the operations for changing and reading a segment's
 * rows. Rows and sections are Lua tables. A position is either one flat index or a row index with
 * a section index. The animation argument is passed on untyped as Object.
 */
package app.image;

import com.solvavo.vm.LuaTable;

/**
 * The segment's data operations as scripts call them: rows and sections added, replaced and
 * removed (each with an optional animation table), the first and last visible rows, and row
 * animations. The flat-index forms count the rows of all sections.
 */
public interface SegmentDataOperations {
    void addDataAt(LuaTable row, int index);

    LuaTable getFirstVisibleRow();

    LuaTable getLastVisibleRow();

    void addDataAt(LuaTable row, int rowIndex, int sectionIndex, Object animation);

    void addSectionAt(LuaTable section, int sectionIndex, Object animation);

    /**
     * Takes its arguments as one raw array and parses them itself; its int result is the only
     * return value in this interface besides the two visible-row getters.
     */
    int removeRowsInRange(Object[] args);

    void animateRows(Object[] args);

    void removeAt(int index);

    void setDataAt(LuaTable row, int index);

    void setData(LuaTable data, Object animation);

    void setDataAt(LuaTable row, int rowIndex, int sectionIndex, Object animation);

    void removeAll(Object animation);

    void addAll(LuaTable data, Object animation);

    void removeAt(int rowIndex, int sectionIndex, Object animation);

    void setSectionAt(LuaTable section, int sectionIndex, Object animation);

    void removeSectionAt(int sectionIndex, Object animation);

    void setAnimations(Object[] args);
}
