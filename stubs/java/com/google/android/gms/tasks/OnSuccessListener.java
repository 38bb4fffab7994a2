package com.google.android.gms.tasks;

/** Stand-in for Google Play services (a host program, not part of this project). */
public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
