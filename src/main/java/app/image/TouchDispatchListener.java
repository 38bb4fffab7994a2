/*
 * Touch listener for a widget: every event other than a down goes to the widget's drag handling,
 * then to each gesture and pinch detector registered on the widget. The result reports whether any
 * detector consumed the event, with special cases for releases and downs.
 */
package app.image;

import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.GestureHandler;
import com.solvavo.api.ui.PinchGestureHandler;

/**
* Forwards touch events to the widget's gesture detectors. 
*
*/
final class TouchDispatchListener implements View.OnTouchListener {

	private LuaWidget widget;

	TouchDispatchListener(LuaWidget widget) {
		this.widget = widget;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		if (event.getAction() != MotionEvent.ACTION_DOWN) {
			widget.handleDragEvent(event);
		}
		int gestureCount = widget.gestureHandlers.size();
		int scaleCount = widget.pinchHandlers.size();
		boolean consumed = false;
		SparseArray<GestureHandler> gestureDetectors;
		// No short-circuit: every detector sees the event even after one has consumed it.
		for (int i = 0; i < gestureCount; i++) {
			gestureDetectors = widget.gestureHandlers.valueAt(i);
			for (int j = 0; j < gestureDetectors.size(); j++) {
				if (gestureDetectors.valueAt(j).detector.onTouchEvent(event)) {
					consumed = true;
				}
			}
		}
		SparseArray<PinchGestureHandler> scaleDetectors;
		for (int i = 0; i < scaleCount; i++) {
			scaleDetectors= widget.pinchHandlers .valueAt(i);
			for(int j=0; j< scaleDetectors.size(); j++){
				if (scaleDetectors.valueAt(j).detector.onTouchEvent(event)) {
						consumed = true;
				}
			}
		}
		// a release consumed by a detector is turned into a cancel for a clickable view
		if (view.isClickable() && consumed
				&& (event.getActionMasked() == MotionEvent.ACTION_UP
				|| event.getActionMasked() == MotionEvent.ACTION_POINTER_UP)) {
			// Returning false with a cancel action lets the view's own handling see a cancel, so
			// no click fires for a release a detector consumed.
			event.setAction(MotionEvent.ACTION_CANCEL);
			return false;
		} else if (event.getAction() == MotionEvent.ACTION_DOWN && !view.isClickable()) {
			// A non-clickable view claims the down so the following events of the gesture reach
			// this listener.
			return true;
		}
		return consumed;
	}
}
