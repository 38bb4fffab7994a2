/*
 * Holds the fixed set of native library objects in one lazily built static array. The first call
 * to getLibraries constructs every library, two of them with the application context, and later
 * calls return that same array.
 */
package com.solvavo.android;

import com.solvavo.api.UiApiLibrary;
import com.solvavo.api.location.LocationLibrary;
import com.solvavo.js.api.Chart2d3dBridge;
import com.solvavo.js.api.CordovaWebWidgetBridge;
import com.solvavo.api.ui.ImageStripLibrary;
import com.solvavo.js.api.FileIoLibrary;
import com.solvavo.js.api.ImageSourceLibrary;
import com.solvavo.js.api.FlexContainerLibrary;
import com.solvavo.js.api.GlobalFunctionsLibrary;
import com.solvavo.js.api.LocalAuthenticationLibrary;
import com.solvavo.libintf.Library;
import com.solvavo.search.SearchLibrary;
import com.valtano.bumpapi.BumpLibrary;

import app.image.FileListLibrary;
import app.image.ImageLibrary;
import app.image.ImagingLibrary;
import app.image.PermissionLibrary;
import app.image.RawBytesLibrary;
import app.image.SegmentedUILibrary;
import app.image.SensorLibrary;
import app.image.UploadLibrary;

public final class LibraryRegistry
{
    /**
     * Null until the first getLibraries call and never reset here.
     */
    private static Library[] libraries = null;

    /**
     * Instances are created on the first call, so the context-taking constructors receive
     * whatever KonyMain.getAppContext() returns at that moment. The cached array itself is
     * returned, so a change made to it is seen by every later caller.
     */
    public static Library[] getLibraries()
    {
        if( libraries == null)
        {
            if( libraries == null)
            {
                // Slot 0 is null, so library instances start at index 1, and anything walking the
                // array must allow for that empty entry.
                libraries = new Library[] {
                    null,
                    new SearchLibrary(),
                    new FileIoLibrary(), new FileListLibrary(), new RawBytesLibrary(), new ImageSourceLibrary(),
                    new PermissionLibrary(), new ImagingLibrary(), new ImageLibrary(),
                    new LocationLibrary(),
                    new FlexContainerLibrary(),
                    new ImageStripLibrary(),
                    new SegmentedUILibrary(),
                    new SensorLibrary(),
                    new BumpLibrary(),
                    new com.solvavo.api.NetworkLibrary(KonyMain.getAppContext()), new com.solvavo.js.api.NetLibrary(), new UploadLibrary(),
                    new UiApiLibrary(), new Chart2d3dBridge(), new CordovaWebWidgetBridge(), new GlobalFunctionsLibrary(),
                    new LocalAuthenticationLibrary(KonyMain.getAppContext()),
            };
            }
        }

        return libraries;
    }
}
