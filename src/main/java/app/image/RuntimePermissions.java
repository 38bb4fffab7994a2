/*
 * Maps permission group codes and flag masks to the declared Android permissions, checks their
 * state and runs permission prompts. Each request takes a fresh request code, stores its listener
 * in pendingRequests and shows the system prompt. onRequestPermissionsResult, called with that
 * code, removes the listener and turns the raw grant results into statuses 50001, 50002 or 50004.
 * When no prompt is possible, for example when there is no activity, a small Runnable posted to
 * the main handler answers instead. requestPermissionBlocking uses the same route but parks its
 * caller until the result arrives, so it must not run on the thread that delivers results.
 */
package app.image;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaError;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public final class RuntimePermissions {
    /**
     * Thirteen permission names in a fixed order. Index i pairs with permissionFlags[i], so the
     * two arrays must change together.
     */
    private static final String[] permissionNames = {"android.permission.READ_CALENDAR", "android.permission.WRITE_CALENDAR", "android.permission.CAMERA", "android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS", "android.permission.GET_ACCOUNTS", "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION", "android.permission.RECORD_AUDIO", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE", "android.permission.ACCESS_BACKGROUND_LOCATION"};
    private static String TAG = "RuntimePermissions";
    /**
     * Holds the entries of permissionNames that the manifest requests; it stays null when the
     * package lookup throws.
     */
    private static ArrayList requestedPermissions = null;
    /**
     * Bit flag for permissionNames at the same index: 4 is CAMERA, 256 is RECORD_AUDIO. Masks
     * combine flags with |.
     */
    private static final int[] permissionFlags = {1, 2, 4, 8, 16, 32, 64, 128, 256, 512, 1024, 2048, 4096};
    /**
     * Maps each request code to the listener still awaiting onRequestPermissionsResult; Hashtable
     * synchronizes put and remove across threads.
     */
    private static Hashtable pendingRequests = new Hashtable();
    /** Request codes are never reused, so a pending request keeps its code while others end. */
    private static final AtomicInteger nextRequestCode = new AtomicInteger();
    /**
     * Maps a group code or mask to its resolved permission array; created and filled on the first
     * lookup.
     */
    private static HashMap permissionCache;
    /**
     * Runs during class initialization, so KonyMain.getAppContext() must already work when
     * RuntimePermissions is first used. requestedPermissions is declared above with its null
     * initializer, so the list built here is not overwritten later in initialization.
     */
    private static ArrayList declaredPermissions = loadRequestedPermissions();
    private static HashMap flagToPermission = buildFlagMap();

    /**
     * Keeps the requested permissions in permissionNames order. Once the lookup succeeds the
     * result is cached; if it throws, the method returns null and the next call tries again.
     */
    public static synchronized ArrayList loadRequestedPermissions() {
        if (requestedPermissions == null) {
            try {
                List asList = Arrays.asList(KonyMain.getAppContext().getPackageManager().getPackageInfo(KonyMain.getAppContext().getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
                requestedPermissions = new ArrayList();
                for (String str : permissionNames) {
                    if (asList.contains(str)) {
                        requestedPermissions.add(str);
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(TAG, e.toString());
            }
        }
        return requestedPermissions;
    }

    private static HashMap buildFlagMap() {
        // Inverse of the two parallel arrays: flag 4 maps to CAMERA and flag 4096 to
        // ACCESS_BACKGROUND_LOCATION.
        HashMap hashMap = new HashMap();
        for (int i = 0; i < 13; i++) {
            hashMap.put(Integer.valueOf(permissionFlags[i]), permissionNames[i]);
        }
        return hashMap;
    }

    /**
     * Resolves a group code or flag mask to the declared permissions it covers. It returns null
     * rather than an empty array when none of them are declared.
     */
    private static String[] getPermissionsForGroup(int group) {
        if (permissionCache == null) {
            permissionCache = new HashMap();
        }
        String[] strArr = (String[]) permissionCache.get(Integer.valueOf(group));
        if (strArr == null) {
            ArrayList arrayList = new ArrayList(3);
            // Named groups list their permissions explicitly; any other value, including codes
            // isPermissionGroupCode rejects, is read as a flag mask.
            switch (group) {
                case 1001:
                    if (declaredPermissions.contains("android.permission.ACCESS_COARSE_LOCATION")) {
                        arrayList.add("android.permission.ACCESS_COARSE_LOCATION");
                    }
                    if (declaredPermissions.contains("android.permission.ACCESS_FINE_LOCATION")) {
                        arrayList.add("android.permission.ACCESS_FINE_LOCATION");
                        break;
                    }
                    break;
                case 1003:
                    if (declaredPermissions.contains("android.permission.CAMERA")) {
                        arrayList.add("android.permission.CAMERA");
                        break;
                    }
                    break;
                case 1005:
                    if (declaredPermissions.contains("android.permission.READ_CONTACTS")) {
                        arrayList.add("android.permission.READ_CONTACTS");
                    }
                    if (declaredPermissions.contains("android.permission.WRITE_CONTACTS")) {
                        arrayList.add("android.permission.WRITE_CONTACTS");
                    }
                    if (declaredPermissions.contains("android.permission.GET_ACCOUNTS")) {
                        arrayList.add("android.permission.GET_ACCOUNTS");
                        break;
                    }
                    break;
                case 1007:
                    if (declaredPermissions.contains("android.permission.READ_CALENDAR")) {
                        arrayList.add("android.permission.READ_CALENDAR");
                    }
                    if (declaredPermissions.contains("android.permission.WRITE_CALENDAR")) {
                        arrayList.add("android.permission.WRITE_CALENDAR");
                        break;
                    }
                    break;
                case 1009:
                    if (declaredPermissions.contains("android.permission.READ_EXTERNAL_STORAGE")) {
                        arrayList.add("android.permission.READ_EXTERNAL_STORAGE");
                    }
                    if (declaredPermissions.contains("android.permission.WRITE_EXTERNAL_STORAGE")) {
                        arrayList.add("android.permission.WRITE_EXTERNAL_STORAGE");
                        break;
                    }
                    break;
                // Group 1011 lists nothing, so it resolves to null and is reported as denied.
                case 1011:
                    break;
                case 1021:
                    // Background location is requested together with coarse and fine location
                    if (declaredPermissions.contains("android.permission.ACCESS_BACKGROUND_LOCATION")) {
                        arrayList.add("android.permission.ACCESS_BACKGROUND_LOCATION");
                    }
                    if (declaredPermissions.contains("android.permission.ACCESS_COARSE_LOCATION")) {
                        arrayList.add("android.permission.ACCESS_COARSE_LOCATION");
                    }
                    if (declaredPermissions.contains("android.permission.ACCESS_FINE_LOCATION")) {
                        arrayList.add("android.permission.ACCESS_FINE_LOCATION");
                    }
                    break;
                default:
                    // Example: mask 260 has bits 4 and 256, so it yields CAMERA and then
                    // RECORD_AUDIO, as far as each is declared. Mask 0 yields nothing.
                    for (int i2 = 0; i2 < 13; i2++) {
                        int i3 = permissionFlags[i2];
                        if ((group & i3) == i3 && declaredPermissions.contains(permissionNames[i2])) {
                            arrayList.add(flagToPermission.get(Integer.valueOf(i3)));
                        }
                    }
                    break;
            }
            // An empty list stays null, so callers treat a group with nothing declared as denied.
            if (!arrayList.isEmpty()) {
                strArr = new String[arrayList.size()];
                arrayList.toArray(strArr);
            }
            permissionCache.put(Integer.valueOf(group), strArr);
        }
        return strArr;
    }

    /**
     * Prompts only when the group is currently denied, blocking the calling thread. A second 50001
     * throws a LuaError carrying the message; any other status is returned.
     */
    public static int checkPermissionOrThrow(int group, String message) {
        int status = checkPermissionGroupStatus(group);
        if (status == 50001 && (status = requestPermissionBlocking(group)) == 50001) {
            throw new LuaError(2300, "PermissionError", message);
        }
        return status;
    }

    public static int checkPermissionGroupStatus(int group) {
        // Code -1 is reported as 50000 without asking the system.
        if (group == -1) {
            return 50000;
        }
        String[] permissionsForGroup = getPermissionsForGroup(group);
        Context context = KonyMain.getAppContext();
        // A group with no declared permissions, or a missing application context, counts as
        // denied.
        if (permissionsForGroup == null || context == null) {
            return 50001;
        }
        if (permissionsForGroup != null) {
            // The group is 50002 only when every permission passes; the first denied permission
            // returns 50001.
            for (String permission : permissionsForGroup) {
                if (ActivityCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED) {
                    return 50001;
                }
            }
        }
        return 50002;
    }

    /**
     * Resolves the group like checkPermissionGroupStatus, then prompts and waits until
     * onRequestPermissionsResult delivers the status for this request code.
     */
    private static int requestPermissionBlocking(int group) {
        if (group == -1) {
            return 50000;
        }
        String[] permissionsForGroup = getPermissionsForGroup(group);
        KonyMain instance = KonyMain.getActivityContext();
        if (permissionsForGroup == null || instance == null) {
            return 50001;
        }
        // The bridge is registered before the prompt, so an immediate result still finds it.
        PermissionBridge permissionBridge = new PermissionBridge();
        int requestCode = nextRequestCode.getAndIncrement();
        pendingRequests.put(requestCode, permissionBridge);
        ActivityCompat.requestPermissions(instance, permissionsForGroup, requestCode);
        // Waits until onRequestPermissionsResult hands the status to the bridge
        synchronized (permissionBridge) {
            // The result is re-checked after each wake-up, which covers a result stored before
            // wait begins. An interrupt is swallowed and the loop waits again, so the method
            // returns only once a result exists.
            while (true) {
                if (permissionBridge.result != Integer.MIN_VALUE) {
                    break;
                }
                try {
                    permissionBridge.wait();
                } catch (InterruptedException e) {
                }
            }
        }
        return permissionBridge.result;
    }

    /**
     * Non-blocking counterpart: the listener is called later, either from
     * onRequestPermissionsResult or from a Runnable posted to the main handler.
     */
    public static void requestPermissionGroup(int group, PermissionResultListener permissionResultListener) {
        if (group == -1) {
            // Immediate outcomes are posted rather than called inline, so the listener runs after
            // this method returns.
            KonyMain.getHandler().post(new GrantedCallback(permissionResultListener));
            return;
        }
        String[] permissionsForGroup = getPermissionsForGroup(group);
        KonyMain instance = KonyMain.getActivityContext();
        if (permissionsForGroup == null || instance == null) {
            KonyMain.getHandler().post(new DeniedCallback(permissionResultListener));
            return;
        }
        int requestCode = nextRequestCode.getAndIncrement();
        pendingRequests.put(requestCode, permissionResultListener);
        ActivityCompat.requestPermissions(instance, permissionsForGroup, requestCode);
    }

    /**
     * Collapses raw grant codes: an empty array or any PERMISSION_DENIED gives 50001, and all
     * grants give 50002. For example {GRANTED, DENIED} gives 50001.
     */
    private static int resultToStatus(int[] iArr) {
        if (iArr.length == 0) {
            return 50001;
        }
        int i = 50002;
        boolean z = false;
        for (int i2 : iArr) {
            if (!z) {
                if (i2 == PackageManager.PERMISSION_DENIED) {
                    z = true;
                    i = 50001;
                }
            }
        }
        return i;
    }

    /**
     * True on API 23 or later when the activity exists and reports that no rationale should be
     * shown. In this class it is called only for permissions that came back denied.
     */
    private static boolean isPermanentlyDenied(String str) {
        KonyMain actContext = KonyMain.getActivityContext();
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && actContext != null && !actContext.shouldShowRequestPermissionRationale(str);
    }

    /**
     * The listener is removed before use, so an unknown or repeated request code does nothing.
     */
    public static void onRequestPermissionsResult(int i, String[] strArr, int[] iArr) {
        PermissionResultListener permissionResultListener = (PermissionResultListener) pendingRequests.remove(Integer.valueOf(i));
        if (permissionResultListener instanceof PermissionCallback) {
            PermissionCallback permissionCallback = (PermissionCallback) permissionResultListener;
            // Batch mode gives one status per permission: 50004 for a denial with no rationale,
            // 50001 for other denials, 50002 for grants. CAMERA granted and RECORD_AUDIO denied
            // with rationale give {50002, 50001}.
            if (permissionCallback.batch) {
                int length = iArr.length;
                int[] iArr2 = new int[length];
                for (int i2 = 0; i2 < length; i2++) {
                    if (iArr[i2] == PackageManager.PERMISSION_DENIED) {
                        iArr2[i2] = isPermanentlyDenied(strArr[i2]) ? 50004 : 50001;
                    } else {
                        iArr2[i2] = 50002;
                    }
                }
                permissionCallback.onBatchResult(strArr, iArr2);
            } else if (permissionCallback.neverAskAgain) {
                int i3 = 50002;
                boolean z = false;
                if (iArr.length != 0) {
                    int i4 = 0;
                    while (true) {
                        if (i4 >= iArr.length) {
                            break;
                        } else if (iArr[i4] == PackageManager.PERMISSION_DENIED) {
                            if (isPermanentlyDenied(strArr[i4])) {
                                permissionCallback.onResult(50004);
                                return;
                            }
                            z = true;
                        }
                        i4++;
                    }
                    if (z) {
                        i3 = 50001;
                    }
                } else {
                    i3 = 50001;
                }
                permissionCallback.onResult(i3);
            } else {
                // Without either flag the status comes from resultToStatus, as it does for the
                // other listeners below, such as PermissionBridge.
                permissionCallback.onResult(resultToStatus(iArr));
            }
        } else if (permissionResultListener != null) {
            permissionResultListener.onResult(resultToStatus(iArr));
        }
    }

    /**
     * Uses the name as given, without consulting declaredPermissions; any result other than
     * PERMISSION_DENIED counts as 50002.
     */
    public static int checkSinglePermission(String str) {
        return ActivityCompat.checkSelfPermission(KonyMain.getAppContext(), str) == PackageManager.PERMISSION_DENIED ? 50001 : 50002;
    }

    /**
     * Single-name prompt; with no activity, SingleDeniedCallback posts 50001 to the listener.
     */
    public static void requestPermission(String str, PermissionResultListener permissionResultListener) {
        KonyMain instance = KonyMain.getActivityContext();
        if (instance == null) {
            KonyMain.getHandler().post(new SingleDeniedCallback(permissionResultListener));
            return;
        }
        int requestCode = nextRequestCode.getAndIncrement();
        pendingRequests.put(requestCode, permissionResultListener);
        ActivityCompat.requestPermissions(instance, new String[]{str}, requestCode);
    }

    /**
     * Batch prompt for the given names; with no activity, DeniedArrayCallback answers 50001 for
     * each name.
     */
    public static void requestPermissions(String[] strArr, PermissionResultListener permissionResultListener) {
        KonyMain instance = KonyMain.getActivityContext();
        if (instance == null) {
            KonyMain.getHandler().post(new DeniedArrayCallback(strArr, permissionResultListener));
            return;
        }
        int requestCode = nextRequestCode.getAndIncrement();
        pendingRequests.put(requestCode, permissionResultListener);
        ActivityCompat.requestPermissions(instance, strArr, requestCode);
    }

    /**
     * These are the seven named cases in getPermissionsForGroup's switch; the Lua entry points
     * answer any other number with 50000.
     */
    public static boolean isPermissionGroupCode(int i) {
        return i == 1001 || i == 1003 || i == 1005 || i == 1007 || i == 1009 || i == 1011 || i == 1021;
    }
}
