/*
 * Registers and unregisters touch and scale gesture detectors on a widget's view, each under an
 * integer gesture type so they can be managed per type.
 */
package app.image;

import android.view.GestureDetector;
import android.view.ScaleGestureDetector;

/**
 * A widget whose view takes gesture detectors, grouped by gesture type.
 */
public interface GestureDetectorHost {
    void addTouchGestureDetector(GestureDetector detector, int type);

    void removeTouchGestureDetector(GestureDetector detector, int type);

    void addScaleGestureDetector(ScaleGestureDetector detector, int type);

    void removeScaleGestureDetector(ScaleGestureDetector detector, int type);
}
