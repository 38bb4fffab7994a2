/*
 * Built here from a bare code; the real exception takes a Status.
 */
package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services (a host program, not part of this project): a failed task's
 * exception, carrying its status code.
 */
public class ApiException extends Exception {
    private final int statusCode;

    public ApiException(int statusCode) {
        super(String.valueOf(statusCode));
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
