/*
 * Exposes fifteen container operations to script code by forwarding each call to a delegate
 * library obtained from UiApiLibrary. The first instance constructed fills the static delegate and
 * a name-to-index map built from it, and later instances reuse both. execute turns its own index,
 * which is the position of the name in methodNames, into the delegate's index by looking that name
 * up in the map. It then passes the arguments through unchanged and returns whatever the delegate
 * returns. An instance must be constructed before execute is called, because the static fields
 * start out null.
 */
package com.solvavo.js.api;

import com.solvavo.libintf.Library;

import java.util.HashMap;

import app.image.StreamUtil;

public final class FlexContainerLibrary implements Library {
    /**
     * Shared by every instance and null until the first constructor call, so calling execute
     * before then throws NullPointerException.
     */
    private static Library delegate = null;
    private static String[] methodNames = null;
    /**
     * Raw map from a method name to the delegate's Integer index, filled once in the constructor
     * and read by every execute case.
     */
    private static HashMap methodIds = null;

    static {
        // Order matters here: each name's position is the id that execute expects for it, so index
        // 12 is scrollToWidget.
        methodNames = new String[]{"add", "addAt", "remove", "removeAt", "widgets", "replaceAt", "addAll", "removeAll", "setDefaultUnit", "forceLayout", "scrollToBeginning", "scrollToEnd", "scrollToWidget", "setContentOffset", "executeOnParent"};
    }

    public FlexContainerLibrary() {
        // Only the first instance initialises the shared fields, and returning early keeps later
        // instances from replacing the delegate and rebuilding the map.
        if (FlexContainerLibrary.delegate != null) {
            return;
        }

        FlexContainerLibrary.delegate = com.solvavo.api.UiApiLibrary.getFlexContainerLibrary();
        
        // maps the delegate's method names to their indices
        FlexContainerLibrary.methodIds = StreamUtil.buildMethodIndexMap(FlexContainerLibrary.delegate);
    }

    public final String[] getMethods() {
        return FlexContainerLibrary.methodNames;
    }

    /**
     * Example: id 12 looks up "scrollToWidget" in methodIds, unboxes the Integer it finds and
     * calls the delegate with that index and the same args. If a name has no entry, get returns
     * null and the unboxing throws NullPointerException.
     */
    public final Object[] execute(int id, Object[] args) {
        Object[] result = null;
        switch(id) {
            case 0: {
                result = FlexContainerLibrary.delegate.execute(((Integer)FlexContainerLibrary.methodIds.get("add")).intValue(), args);
                break;
            }
            case  1: {
                result = FlexContainerLibrary.delegate.execute(((Integer)FlexContainerLibrary.methodIds.get("addat")).intValue(), args);
                break;
            }
            case  2: {
                result = FlexContainerLibrary.delegate.execute(((Integer)FlexContainerLibrary.methodIds.get("remove")).intValue(), args);
                break;
            }
            case  3: {
                result = FlexContainerLibrary.delegate.execute(((Integer)FlexContainerLibrary.methodIds.get("removeat")).intValue(), args);
                break;
            }
            case  4: {
                result = FlexContainerLibrary.delegate.execute(((Integer)FlexContainerLibrary.methodIds.get("widgets")).intValue(), args);
                break;
            }
            case  5: {
                result = FlexContainerLibrary.delegate.execute(((Integer)FlexContainerLibrary.methodIds.get("replaceat")).intValue(), args);
                break;
            }
            case  6: {
                result = FlexContainerLibrary.delegate.execute(((Integer)FlexContainerLibrary.methodIds.get("addAll")).intValue(), args);
                break;
            }
            case  7: {
                result = FlexContainerLibrary.delegate.execute(((Integer)FlexContainerLibrary.methodIds.get("removeAll")).intValue(), args);
                break;
            }
            case  8: {
                result = FlexContainerLibrary.delegate.execute(((Integer)FlexContainerLibrary.methodIds.get("setDefaultUnit")).intValue(), args);
                break;
            }
            case  9: {
                result = FlexContainerLibrary.delegate.execute(((Integer)FlexContainerLibrary.methodIds.get("forceLayout")).intValue(), args);
                break;
            }
            case  10: {
                result = FlexContainerLibrary.delegate.execute(((Integer)FlexContainerLibrary.methodIds.get("scrollToBeginning")).intValue(), args);
                break;
            }
            case  11: {
                result = FlexContainerLibrary.delegate.execute(((Integer)FlexContainerLibrary.methodIds.get("scrollToEnd")).intValue(), args);
                break;
            }
            case  12: {
                result = FlexContainerLibrary.delegate.execute(((Integer)FlexContainerLibrary.methodIds.get("scrollToWidget")).intValue(), args);
                break;
            }
            case  13: {
                result = FlexContainerLibrary.delegate.execute(((Integer)FlexContainerLibrary.methodIds.get("setContentOffset")).intValue(), args);
                break;
            }
            case  14: {
                result = FlexContainerLibrary.delegate.execute(((Integer)FlexContainerLibrary.methodIds.get("executeOnParent")).intValue(), args);
                break;
            }
            // Ids outside 0 to 14 reach no delegate and return null.
            default: {
                break;
            }
        }
        
        return result;
    }

    public final String getNameSpace() {
        return "kony.ui.FlexContainer";
    }
}
