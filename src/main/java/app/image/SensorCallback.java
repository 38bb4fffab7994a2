package app.image;

import android.hardware.SensorEvent;

/**
 * Receives events tagged with their sensor type, or an error message.
 */
public interface SensorCallback {
    void onEvent(final int type, final SensorEvent event);

    void onError(final String message);
}
