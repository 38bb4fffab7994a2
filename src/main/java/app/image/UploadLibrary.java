package app.image;

import com.solvavo.libintf.JSLibrary;

public final class UploadLibrary extends JSLibrary {
    /**
     * Positions here are the indexes execute() receives: 0 adds a listener and 1 removes one.
     */
    private static String[] methodNames = {"addEventListener", "removeEventListener"};

    @Override
    public final String[] getMethods() {
        return methodNames;
    }

    @Override
    public final Object[] execute(int i, Object[] objArr) {
        // The first argument is the receiving UploadRequest, followed by the event name and the
        // handler.
        UploadRequest uploadRequest = (UploadRequest) objArr[0];
        switch (i) {
            case 0:
                uploadRequest.addListener((String) objArr[1], objArr[2]);
                break;
            case 1:
                uploadRequest.removeListener((String) objArr[1], objArr[2]);
                break;
        }
        return null;
    }

    @Override
    public final Object createInstance(Object[] objArr, long j) {
        return new UploadRequest(j);
    }

    @Override
    public final String getNameSpace() {
        return null;
    }
}
