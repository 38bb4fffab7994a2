package app.image;

import com.solvavo.vm.LuaTable;

/**
 * Reads and writes cells, rows and fields of a LuaTable. setIntCell, setValue, removeAt and
 * setDefault take no table argument.
 */
public interface LuaTableAccessor {
    void getCell(LuaTable tableObj, int rowIndex);

    LuaTable getTable();

    LuaTable getTableCopy();

    void insertCell(LuaTable tableObj, int rowIndex, int columnIndex, Object cellValue);

    void insertRow(LuaTable tableObj, int rowIndex, Object cellValue);

    int indexOfArgs(Object[] args);

    void loadArgs(Object[] args);

    void removeAt(int index);

    void removeCell(LuaTable tableObj, int rowIndex);

    void removeField(LuaTable tableObj, Object field);

    void setCell(LuaTable tableObj, int rowIndex, int columnIndex, Object cellValue);

    void setDefault(Object defaultValue);

    void setField(LuaTable tableObj, Object field);

    void setIntCell(int row, int column, Object cellValue);

    void setRow(LuaTable tableObj, int rowIndex, Object cellValue);

    void setValue(int index, Object value);

    void storeArgs(Object[] args);
}
