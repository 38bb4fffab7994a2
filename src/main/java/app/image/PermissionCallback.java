/*
 * Listener that carries a Lua function and forwards permission results to it through the main
 * handler. A result arrives either as one status table or, for batch requests, as a table keyed by
 * permission name. RuntimePermissions.onRequestPermissionsResult reads the batch and neverAskAgain
 * flags to choose which call to make and which statuses to compute.
 */
package app.image;

import com.solvavo.vm.Function;

import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;

public class PermissionCallback implements PermissionResultListener {
    /**
     * When true, results arrive per permission through onBatchResult. This flag is checked before
     * neverAskAgain.
     */
    boolean batch = false;
    Function luaCallback = null;
    /**
     * Lets a single-status result be 50004 when a denied permission's rationale check returns
     * false.
     */
    boolean neverAskAgain = false;

    @Override
    public final void onResult(int i) {
        sendStatus(this.luaCallback, i);
    }

    /**
     * strArr[i] is paired with iArr[i], so strArr must be at least as long as iArr. For example,
     * {CAMERA} with {50002} gives a table mapping the camera permission name to 50002.0; nothing
     * is sent when no function is set.
     */
    public void onBatchResult(String[] strArr, int[] iArr) {
        Function function = this.luaCallback;
        if (function != null) {
            int length = iArr.length;
            LuaTable luaTable = new LuaTable();
            for (int i = 0; i < length; i++) {
                luaTable.setTable(strArr[i], new Double(iArr[i]));
            }
            Message obtain = Message.obtain();
            obtain.what = 1;
            obtain.obj = function;
            Bundle bundle = new Bundle(1);
            bundle.putSerializable("key0", luaTable);
            obtain.setData(bundle);
            KonyMain.getActivityContext();
            KonyMain.getHandler().sendMessage(obtain);
        }
    }

    private static void sendStatus(Function obj, int i) {
        if (obj != null) {
            LuaTable luaTable = new LuaTable(0, 1);
            luaTable.map.put("status", new Double(i));
            Message obtain = Message.obtain();
            obtain.what = 1;
            obtain.obj = obj;
            Bundle bundle = new Bundle(1);
            bundle.putSerializable("key0", luaTable);
            obtain.setData(bundle);
            KonyMain.getActivityContext();
            KonyMain.getHandler().sendMessage(obtain);
        }
    }
}
