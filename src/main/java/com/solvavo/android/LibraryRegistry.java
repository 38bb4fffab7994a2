package com.solvavo.android;

import com.solvavo.api.ck;
import com.solvavo.js.api.Chart2d3dBridge;
import com.solvavo.js.api.CordovaWebWidgetBridge;
import com.solvavo.js.api.FileIoLibrary;
import com.solvavo.js.api.au;
import com.solvavo.js.api.av;
import com.solvavo.js.api.aw;
import com.solvavo.js.api.ax;
import com.solvavo.js.api.ay;
import com.solvavo.js.api.az;
import com.solvavo.js.api.ba;
import com.solvavo.js.api.bb;
import com.solvavo.js.api.bc;
import com.solvavo.js.api.bd;
import com.solvavo.js.api.be;
import com.solvavo.js.api.bh;
import com.solvavo.js.api.bi;
import com.solvavo.libintf.Library;

import app.image.ImageLibrary;
import app.image.ImagingLibrary;
import app.image.UploadLibrary;
import app.image.bf;
import app.image.bg;
import app.image.cd;
import app.image.cf;

/**
 * Builds the library list once and hands out the same array on every later call.
 */
public final class LibraryRegistry
{
    private static Library[] libraries = null;

    /**
     * Instances are created on the first call, so the three context-taking constructors receive
     * whatever KonyMain.getAppContext() returns at that moment. The cached array itself is
     * returned, so a change made to it is seen by every later caller.
     */
    public static Library[] getLibraries()
    {
        if( libraries == null)
        {
            if( libraries == null)
            {
                libraries = new Library[] {
                    new com.solvavo.js.api.af(), new com.solvavo.js.api.d(), new com.solvavo.js.api.e(),
                    new com.solvavo.js.api.t(), new com.solvavo.js.api.v(), new com.solvavo.js.api.ac(),
                    new com.solvavo.js.api.ai(), new com.solvavo.api.ab(KonyMain.getAppContext()), new ba(), new bi(),
                    new com.solvavo.js.api.w(), new com.solvavo.js.api.k(), new com.solvavo.js.api.m(),
                    new com.solvavo.js.api.ap(), new com.solvavo.js.api.aq(), new com.solvavo.js.api.at(), new ax(),
                    null,
                    new bb(), new bh(),
                    new com.solvavo.js.api.ak(), new com.solvavo.js.api.ae(),
                    new com.solvavo.js.api.as(),
                    new av(),
                    new com.solvavo.js.api.f(),
                    new com.solvavo.js.api.y(), new com.solvavo.js.api.z(), new com.solvavo.js.api.ad(), new aw(), new be(),
                    new com.solvavo.js.api.c(), new com.solvavo.js.api.g(), new com.solvavo.js.api.ar(), new ay(),
                    new com.solvavo.js.api.ab(), new com.solvavo.js.api.l(), new com.solvavo.api.b(),
                    new com.solvavo.api.k(KonyMain.getAppContext()), new com.solvavo.api.m(KonyMain.getAppContext()),
                    new Chart2d3dBridge(), new com.solvavo.js.api.aa(), new com.solvavo.js.api.s(),
                    new com.solvavo.api.d(), new com.solvavo.js.api.p(), new FileIoLibrary(), new com.solvavo.js.api.o(),
                    new au(), new com.solvavo.js.api.u(), new ck(), new com.solvavo.js.api.r(), new bd(),
                    new com.solvavo.js.api.ag(), new com.solvavo.js.api.b(), new com.solvavo.js.api.a(),
                    new com.solvavo.js.api.ao(), new com.solvavo.js.api.ah(), new az(),
                    new ImagingLibrary(), new ImageLibrary(), new bf(), new bg(),
                    new com.solvavo.js.api.am(), new com.solvavo.js.api.an(),
                    new com.solvavo.js.api.q(KonyMain.getAppContext()), new com.solvavo.api.v(),
                    new CordovaWebWidgetBridge(), new cf(), new cd(), new UploadLibrary(),
                    new com.solvavo.js.api.aj(), new bc(),
                    new ny0k.ap(), new ny0k.aq(), new ny0k.ar()
            };
            }
        }

        return libraries;
    }
}
