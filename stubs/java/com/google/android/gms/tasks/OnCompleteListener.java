package com.google.android.gms.tasks;

/** Stand-in for Google Play services (a host program, not part of this project). */
public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
