/*
 * Touch listener for a container that passes every event other than a down to the container's drag
 * handling and feeds each event to all of its gesture and pinch detectors. It ignores what the
 * detectors return.
 */
package app.image;

import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import com.solvavo.api.ui.GestureHandler;
import com.solvavo.api.ui.PinchGestureHandler;

/**
* Forwards touch events to the container's gesture detectors without consuming them. 
*
*/
final class TouchForwardListener implements View.OnTouchListener {

	private FlexContainerWidget container;

	TouchForwardListener(FlexContainerWidget container) {
		this.container = container;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		// A down is not passed to the drag handling, only to the detectors.
		if (event.getAction() != MotionEvent.ACTION_DOWN) {
			container.handleDragEvent(event);
		}
		int gestureCount = container.gestureHandlers.size();
		int scaleCount = container.pinchHandlers.size();
		SparseArray<GestureHandler> gestureDetectors;
		for (int i = 0; i < gestureCount; i++) {
			gestureDetectors = container.gestureHandlers.valueAt(i);
			for (int j = 0; j < gestureDetectors.size(); j++) {
				gestureDetectors.valueAt(j).detector.onTouchEvent(event);
			}
		}
		SparseArray<PinchGestureHandler> scaleDetectors;
		for (int i = 0; i < scaleCount; i++) {
			scaleDetectors= container.pinchHandlers .valueAt(i);
			for(int j=0; j< scaleDetectors.size(); j++){
				scaleDetectors.valueAt(j).detector.onTouchEvent(event);
			}
		}

		// Always false, so the view's own touch handling, such as clicks and scrolling, still runs
		// after the detectors.
		return false;
	}

}
