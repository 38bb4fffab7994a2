package app.image;

import android.view.GestureDetector;
import android.view.ScaleGestureDetector;

/**
 * A widget whose view takes gesture detectors, grouped by gesture type: a adds, b removes.
 */
public interface WidgetHost2 {
    void a(GestureDetector detector, int type);

    void b(GestureDetector detector, int type);

    void a(ScaleGestureDetector detector, int type);

    void b(ScaleGestureDetector detector, int type);
}
