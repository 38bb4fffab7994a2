/*
 * Builds a crash report from a failed call, stores it under the class lock as the single pending
 * report, and posts message 14 to the APM thread with the shared ApmOperation. getCrashReport and
 * onCrashReported read and clear that slot under the same lock, so a newer report replaces one not
 * yet sent.
 */
package com.solvavo.apm;

import android.util.Log;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaError;

/**
 * Keeps the crash report that is still to be sent and has the APM thread send it (message 14)
 * through its operation.
 */
public final class KonyAPMCrashReporter
{
    private static final ApmOperation operation = new ApmOperation();

    static CrashReport pending;

    private KonyAPMCrashReporter()
    {
    }

    /**
     * Records a failed script call as the pending report: the app id, the message, the stack
     * trace and a script error's code; nothing else is known here.
     */
    public static void report(Throwable error)
    {
        CrashReport report = new CrashReport();
        report.appId = KonyMain.getAppContext().getPackageName();
        report.errMsg = error.getMessage();
        report.stackTrace = Log.getStackTraceString(error);
        // Only a script error carries a code; for any other throwable errCode stays -1.
        if (error instanceof LuaError)
        {
            report.errCode = ((LuaError) error).code;
        }
        synchronized (KonyAPMCrashReporter.class)
        {
            pending = report;
        }
        ApmDispatcher.post(14, new Object[] { operation });
    }

    static synchronized CrashReport getCrashReport()
    {
        return pending;
    }

    static synchronized void onCrashReported()
    {
        pending = null;
    }
}
