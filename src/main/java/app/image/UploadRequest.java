package app.image;

import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.Function;
import com.solvavo.vmintf.KonyJSVM;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Event names are compared by identity after intern(), so every name checked against must be a
 * string literal or interned.
 */
public final class UploadRequest extends KonyJSObject {
    private Hashtable listeners = new Hashtable();

    public UploadRequest(long j) {
        this.axY = KonyJSVM.createPersistent(j);
    }

    public static UploadRequest create() {
        return (UploadRequest) KonyJSVM.createJSObject("kony.net.Upload", new Object[0]);
    }

    /**
     * Non-Function handlers and names outside the accepted set are ignored. The same function
     * added twice is stored twice.
     */
    public final void addListener(String str, Object obj) {
        if (obj instanceof Function) {
            String intern = str.intern();
            Function function = (Function) obj;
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

    /**
     * Removes one matching entry. Unknown names and handlers are ignored.
     */
    public final void removeListener(String str, Object obj) {
        ArrayList arrayList = (ArrayList) this.listeners.get(str);
        if (arrayList != null) {
            arrayList.remove(obj);
        }
    }

    /**
     * Returns the live list, or null if nothing was registered for that name.
     */
    public final ArrayList getListeners(String str) {
        return (ArrayList) this.listeners.get(str);
    }

    /**
     * Each on* assignment is stored on the object and also appended as a listener. An earlier
     * handler stays registered.
     */
    @Override
    public final void setTable(Object obj, Object obj2) {
        super.setTable(obj, obj2);
        String intern = ((String) obj).intern();
        if (intern == "onloadstart") {
            addListener("loadstart", obj2);
        } else if (intern == "onprogress") {
            addListener("progress", obj2);
        } else if (intern == "onload") {
            addListener("load", obj2);
        } else if (intern == "onloadend") {
            addListener("loadend", obj2);
        } else if (intern == "onreadystatechange") {
            addListener("readystatechange", obj2);
        } else if (intern == "ontimeout") {
            addListener("timeout", obj2);
        } else if (intern == "onerror") {
            addListener("error", obj2);
        } else if (intern == "onabort") {
            addListener("abort", obj2);
        }
    }

    /**
     * Zero marks the handle as released, so repeated calls do nothing.
     */
    public final void dispose() {
        if (this.axY != 0) {
            KonyJSVM.disposePersistent(this.axY);
            this.axY = 0;
        }
    }
}
