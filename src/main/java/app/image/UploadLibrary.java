/*
 * Library binding that exposes addEventListener and removeEventListener on upload objects. execute
 * picks the method by its index in methodNames, with args[0] the UploadRequest, args[1] the event
 * name and args[2] the handler. Other ids do nothing, and every call returns null. createInstance
 * wraps the engine handle in a new UploadRequest.
 */
package app.image;

import com.solvavo.libintf.JSLibrary;

public final class UploadLibrary extends JSLibrary {
    private static String[] methodNames = {"addEventListener", "removeEventListener"};

    @Override
    public final String[] getMethods() {
        return methodNames;
    }

    @Override
    public final Object[] execute(int methodId, Object[] args) {
        UploadRequest uploadRequest = (UploadRequest) args[0];
        switch (methodId) {
            case 0:
                uploadRequest.addListener((String) args[1], args[2]);
                break;
            case 1:
                uploadRequest.removeListener((String) args[1], args[2]);
                break;
        }
        return null;
    }

    @Override
    public final Object createInstance(Object[] args, long handle) {
        return new UploadRequest(handle);
    }

    @Override
    public final String getNameSpace() {
        return null;
    }
}
