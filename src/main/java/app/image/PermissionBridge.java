/*
 * Lua-facing calls for checking and requesting Android runtime permissions, plus a one-shot
 * listener used by blocking requests. checkPermissionLua answers at once with a table holding a
 * status. The two request functions validate their arguments, wrap the Lua function in a
 * PermissionCallback and hand it to RuntimePermissions, which later delivers the status through
 * the main handler. Input that is present but unusable skips the prompt and sends status 50000
 * through sendStatus instead of raising an error. As a listener, an instance stores one result and
 * wakes the thread waiting in RuntimePermissions.requestPermissionBlocking.
 */
package app.image;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Hashtable;

public class PermissionBridge implements PermissionResultListener {
    /**
     * Integer.MIN_VALUE means no result has arrived yet; the waiting loop keeps waiting while the
     * field holds it, so a real status must never equal that value.
     */
    int result = Integer.MIN_VALUE;

    public static Object[] checkPermissionLua(Object[] objArr) {
        // Only a missing argument list is an error; a nil or wrongly typed first argument is
        // answered with status 50000 below.
        if (objArr == null || objArr.length <= 0) {
            throw new LuaError(100, "Error", "Insufficient number of parameters passed to kony.application.checkPermission()");
        } else if (objArr[0] == null || objArr[0] == LuaNil.nil || (!(objArr[0] instanceof Number) && !(objArr[0] instanceof String))) {
            // This early table has only status 50000, stored as an Integer, and no
            // canRequestPermission key.
            LuaTable luaTable = new LuaTable();
            luaTable.map.put("status", Integer.valueOf(50000));
            return new Object[]{luaTable};
        } else if (objArr.length <= 1 || (objArr[1] instanceof LuaTable)) {
            int status = 0;
            if (objArr[0] instanceof Number) {
                int intValue = ((Number) objArr[0]).intValue();
                // A number outside the seven group codes, for example 42, gets status 50000
                // instead of being read as a flag mask.
                if (!RuntimePermissions.isPermissionGroupCode(intValue)) {
                    LuaTable luaTable2 = new LuaTable();
                    luaTable2.map.put("status", Integer.valueOf(50000));
                    return new Object[]{luaTable2};
                }
                // The cast relies on the enclosing condition, which admits a second argument only
                // when it is a LuaTable.
                status = RuntimePermissions.checkPermissionGroupStatus(adjustPermissionFlags(intValue, objArr.length > 1 ? ((LuaTable) objArr[1]).map : null));
            } else if (objArr[0] instanceof String) {
                status = RuntimePermissions.checkSinglePermission((String) objArr[0]);
            }
            LuaTable luaTable3 = new LuaTable();
            // The status is stored as a Double here, unlike the Integer in the early returns, and
            // canRequestPermission is true on this path.
            luaTable3.map.put("status", new Double(status));
            luaTable3.map.put("canRequestPermission", true);
            return new Object[]{luaTable3};
        } else {
            throw new LuaError(101, "Error", "Invalid types of parameters passed to kony.application.checkPermission()");
        }
    }

    public static void requestPermissionLua(Object[] objArr) {
        // The call needs a permission list and a Lua function; anything other than a Function in
        // the second slot is a type error.
        if (objArr == null || objArr.length < 2) {
            throw new LuaError(100, "Error", "Insufficient number of parameters passed to kony.application.requestPermission()");
        } else if (objArr[1] instanceof Function) {
            Function function = (Function) objArr[1];
            // A first argument that is not a table ends the call, and 50000 reaches the function
            // later through the handler.
            if (!(objArr[0] instanceof LuaTable)) {
                sendStatus(function, 50000);
                return;
            }
            Object[] arrayValues = ((LuaTable) objArr[0]).getArrayValues();
            ArrayList arrayList = new ArrayList();
            int length = arrayValues.length;
            int i = 0;
            // Every element must be a non-empty string. The first element that is not aborts the
            // whole request with 50000, so no prompt appears for a partly valid list:
            // {"android.permission.CAMERA", ""} sends 50000 and requests nothing.
            while (i < length) {
                Object obj = arrayValues[i];
                if (obj instanceof String) {
                    String str = (String) obj;
                    if (!TextUtils.isEmpty(str)) {
                        arrayList.add(str);
                        i++;
                    } else {
                        sendStatus(function, 50000);
                        return;
                    }
                } else {
                    sendStatus(function, 50000);
                    return;
                }
            }
            // batch makes onRequestPermissionsResult report one status per permission through
            // onBatchResult. That branch is tested before neverAskAgain, so setting neverAskAgain
            // here has no effect on the result.
            PermissionCallback permissionCallback = new PermissionCallback();
            permissionCallback.luaCallback = function;
            permissionCallback.neverAskAgain = true;
            permissionCallback.batch = true;
            RuntimePermissions.requestPermissions((String[]) arrayList.toArray(new String[0]), permissionCallback);
        } else {
            throw new LuaError(101, "Error", "Invalid types of parameters passed to kony.application.requestPermission()");
        }
    }

    /**
     * Package-private; requestPermissionBlocking makes a new one for each blocking request.
     */
    PermissionBridge() {
    }

    @Override
    public final synchronized void onResult(int i) {
        this.result = i;
        notify();
    }

    /**
     * Request variant that takes a group code or a single permission name, an optional options
     * table as third argument, and the Lua function in the second slot.
     */
    public static void requestPermissionWithOptions(Object[] objArr) {
        if (objArr == null || objArr.length < 2) {
            throw new LuaError(100, "Error", "Insufficient number of parameters passed to kony.application.requestPermission()");
        } else if (!(objArr[1] instanceof Function) || (objArr.length > 2 && !(objArr[2] instanceof LuaTable))) {
            throw new LuaError(101, "Error", "Invalid types of parameters passed to kony.application.requestPermission()");
        } else {
            Function function = (Function) objArr[1];
            if (objArr[0] != null && objArr[0] != LuaNil.nil && ((objArr[0] instanceof Number) || (objArr[0] instanceof String))) {
                Hashtable hashtable = objArr.length > 2 ? ((LuaTable) objArr[2]).map : null;
                boolean z = false;
                // getNeverAskAgainStatus enables status 50004 for a denied permission whose
                // rationale check returns false; it is false unless the option is present.
                if (hashtable != null && hashtable.containsKey("getNeverAskAgainStatus")) {
                    z = ((Boolean) StreamUtil.getOrDefault(hashtable.get("getNeverAskAgainStatus"), 0, Boolean.valueOf(false))).booleanValue();
                }
                PermissionCallback permissionCallback = new PermissionCallback();
                permissionCallback.luaCallback = function;
                permissionCallback.neverAskAgain = z;
                if (objArr[0] instanceof Number) {
                    int intValue = ((Number) objArr[0]).intValue();
                    // Group codes pass through adjustPermissionFlags first, so group 1003 with
                    // options can be requested as a flag mask instead.
                    if (RuntimePermissions.isPermissionGroupCode(intValue)) {
                        RuntimePermissions.requestPermissionGroup(adjustPermissionFlags(intValue, hashtable), permissionCallback);
                    } else {
                        sendStatus(function, 50000);
                    }
                } else if (objArr[0] instanceof String) {
                    // A string is used as one permission name as given, without checking it
                    // against the declared permissions.
                    RuntimePermissions.requestPermission((String) objArr[0], permissionCallback);
                }
            } else {
                sendStatus(function, 50000);
            }
        }
    }

    /**
     * Posts a one-key table {status = i} to the main handler as message 1, with the Lua function
     * in obj and the table under key0. Nothing is sent when the function is null.
     */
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

    /**
     * Only group 1003 with a non-empty options table is turned into a flag mask for the default
     * case of getPermissionsForGroup; every other input is returned unchanged.
     */
    private static int adjustPermissionFlags(int i, Hashtable hashtable) {
        if (i == 1003 && hashtable != null && !hashtable.isEmpty()) {
            i = 4;
            Object value = StreamUtil.valueOfType(hashtable.get("isVideoCapture"), 0);
            boolean z = false;
            boolean booleanValue = value != null ? ((Boolean) value).booleanValue() : false;
            Object value2 = StreamUtil.valueOfType(hashtable.get("isAccessModePublic"), 0);
            if (value2 != null) {
                z = ((Boolean) value2).booleanValue();
            }
            // Worked example: with isVideoCapture true the mask is 260 = 4 | 256 (CAMERA and
            // RECORD_AUDIO), and adding isAccessModePublic gives 260 | 1024 = 1284, which also
            // includes WRITE_EXTERNAL_STORAGE. With neither option the mask is just 4.
            if (booleanValue) {
                i = 260;
            }
            if (z) {
                i |= 1024;
            }
        }
        return i;
    }
}
