/*
 * Declares the one callback that hands over a request code, a result code and the returned intent.
 */
package com.solvavo.ffi;

import android.content.Intent;

/**
 * Receives the result of an activity started for a request code registered with KonyMain.
 */
public interface ActivityResultListener {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
