/*
 * Script-visible upload object that keeps a list of handler functions per event name. Handlers
 * arrive through addListener or by assigning properties such as onload; setTable stores the
 * property and also appends the value to the matching list. getListeners returns a list by exact
 * event name, and dispose releases the persistent handle once.
 */
package app.image;

import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.Function;
import com.solvavo.vmintf.KonyJSVM;

import java.util.ArrayList;
import java.util.Hashtable;

public final class UploadRequest extends KonyJSObject {
    private Hashtable listeners = new Hashtable();

    /**
     * Holds a persistent reference to the engine object until dispose releases it.
     */
    public UploadRequest(long handle) {
        this.handle = KonyJSVM.createPersistent(handle);
    }

    public static UploadRequest create() {
        return (UploadRequest) KonyJSVM.createJSObject("kony.net.Upload", new Object[0]);
    }

    /**
     * Only Function handlers for the eight listed events are kept; others are dropped silently.
     * Adding the same handler twice stores it twice, and one removeListener call removes one copy.
     */
    public final void addListener(String eventName, Object handler) {
        if (handler instanceof Function) {
            String intern = eventName.intern();
            Function function = (Function) handler;
            // Comparing with == works because the name was interned and string literals are
            // interned as well.
            if (intern == "loadstart" || intern == "progress" || intern == "load" || intern == "loadend" || intern == "readystatechange" || intern == "timeout" || intern == "error" || intern == "abort") {
                ArrayList arrayList = (ArrayList) this.listeners.get(intern);
                if (arrayList == null) {
                    arrayList = new ArrayList();
                    this.listeners.put(intern, arrayList);
                }
                arrayList.add(function);
            }
        }
    }

    public final void removeListener(String eventName, Object handler) {
        // Looks up the name as given, without interning; an unknown name or handler changes
        // nothing.
        ArrayList arrayList = (ArrayList) this.listeners.get(eventName);
        if (arrayList != null) {
            arrayList.remove(handler);
        }
    }

    /**
     * Returns the stored list itself, or null for an event that never had a listener.
     */
    public final ArrayList getListeners(String eventName) {
        return (ArrayList) this.listeners.get(eventName);
    }

    @Override
    public final void setTable(Object key, Object value) {
        super.setTable(key, value);
        String intern = ((String) key).intern();
        if (intern == "onloadstart") {
            addListener("loadstart", value);
        } else if (intern == "onprogress") {
            addListener("progress", value);
        } else if (intern == "onload") {
            addListener("load", value);
        } else if (intern == "onloadend") {
            addListener("loadend", value);
        } else if (intern == "onreadystatechange") {
            addListener("readystatechange", value);
        } else if (intern == "ontimeout") {
            addListener("timeout", value);
        } else if (intern == "onerror") {
            addListener("error", value);
        } else if (intern == "onabort") {
            addListener("abort", value);
        }
    }

    public final void dispose() {
        // Zeroing the handle turns a second dispose into a no-op.
        if (this.handle != 0) {
            KonyJSVM.disposePersistent(this.handle);
            this.handle = 0;
        }
    }
}
