/*
 * Holds the fields of one crash report; the numeric fields start at -1 so that a value never set
 * stays distinct from a recorded zero.
 */
package com.solvavo.apm;

/** A crash report still to be sent. -1, -1.0 and null mark a field that was not recorded. */
final class CrashReport
{
    String appId;
    String formId;
    int errCode = -1;
    int errLine = -1;
    String errMsg;
    String stackTrace;
    String errCrashReport;
    String sessionId;
    String networkType;
    double cpu = -1.0;
    double ramUsed = -1.0;
    double diskMemFree = -1.0;
    double diskMemTotal = -1.0;
    double chargeLevel = -1.0;
}
