/*
 * A process-wide singleton around the fingerprint system service. status() judges availability
 * from the hardware and from enrolment. authenticate posts any status other than 5000 straight to
 * the callback. Otherwise it cancels any earlier listen, starts a new one with a fresh
 * cancellation signal, and posts each sensor outcome on the main thread. cancelAuthentication
 * stops the current listen.
 */
package app.image;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;

import com.solvavo.api.ui.LuaWidget;

/**
 * kony.localAuthentication on the platform's fingerprint sensor (API 23 and up). Statuses, beside
 * LocalAuthenticationLibrary's 5008 (no local authentication below API 23): 5000 available or
 * authenticated, 5001 a finger not recognised (the sensor keeps listening), 5002 the sensor
 * stopped with the platform's error (a cancel included), 5003 no sensor, 5004 no fingerprint
 * enrolled.
 */
public final class LocalAuthenticationManager {
    /**
     * The first getInstance call creates it; later calls ignore their context.
     */
    private static LocalAuthenticationManager instance;

    private final FingerprintManager fingerprints;
    private CancellationSignal cancel;

    private LocalAuthenticationManager(Context context) {
        // status() treats a null service as no sensor (5003).
        fingerprints = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
    }

    public static synchronized LocalAuthenticationManager getInstance(Context context) {
        if (instance == null) {
            instance = new LocalAuthenticationManager(context);
        }
        return instance;
    }

    private int status() {
        if (fingerprints == null || !fingerprints.isHardwareDetected()) {
            return 5003;
        }
        return fingerprints.hasEnrolledFingerprints() ? 5000 : 5004;
    }

    /** {status} of the mode in args[0]; the fingerprint is the one mode that the device offers. */
    public Object[] getStatusForAuthenticationMode(Object[] args) {
        // args is ignored, so every mode gets the fingerprint status.
        return new Object[]{status()};
    }

    /**
     * Listens for a finger; args[0], the script callback, gets each outcome's status and message.
     * When the sensor is not available it gets that status at once.
     */
    public synchronized void authenticate(Object[] args) {
        final Object callback = args[0];
        int status = status();
        if (status != 5000) {
            LuaWidget.postCallback(callback, status, "Fingerprint authentication is not available");
            return;
        }
        // Only one listen runs at a time. The earlier signal is cancelled first, and its callback
        // then reports 5002 with the cancel message.
        cancelAuthentication();
        cancel = new CancellationSignal();
        // No crypto object is passed and the flags are 0; the Handler makes the platform deliver
        // the callbacks on the main looper.
        fingerprints.authenticate(null, cancel, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                LuaWidget.postCallback(callback, 5000, "Authenticated");
            }

            @Override
            public void onAuthenticationFailed() {
                LuaWidget.postCallback(callback, 5001, "Fingerprint not recognised");
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence message) {
                // String.valueOf turns a null message into the text "null" rather than passing
                // null on.
                LuaWidget.postCallback(callback, 5002, String.valueOf(message));
            }
        }, new Handler(Looper.getMainLooper()));
    }

    public synchronized void cancelAuthentication() {
        if (cancel != null) {
            cancel.cancel();
            // Clearing the field makes a second cancel do nothing.
            cancel = null;
        }
    }
}
