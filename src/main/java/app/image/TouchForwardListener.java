package app.image;

import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import com.solvavo.api.ui.dm;
import com.solvavo.api.ui.iq;

/**
* Forwards touch events to the container's gesture detectors without consuming them. 
*
*/
final class TouchForwardListener implements View.OnTouchListener {

	private FlexContainer2 container;

	TouchForwardListener(FlexContainer2 container) {
		this.container = container;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		// ACTION_DOWN is not passed to handleDragEvent.
		if (event.getAction() != MotionEvent.ACTION_DOWN) {
			container.handleDragEvent(event);
		}
		int size = container.SS.size();
		int size1 = container.ST.size();
		SparseArray<dm> detecorList;
		for (int i = 0; i < size; i++) {
			detecorList = container.SS.valueAt(i);
			for (int j = 0; j < detecorList.size(); j++) {
				detecorList.valueAt(j).qb.onTouchEvent(event);
			}
		}
		SparseArray<iq> detecorList2;
		for (int i = 0; i < size1; i++) {
			detecorList2= container.ST .valueAt(i);
			for(int j=0; j< detecorList2.size(); j++){
				detecorList2.valueAt(j).Hs.onTouchEvent(event);
			}
		}

		// Always false, so the view's own touch handling still runs and detector results are
		// ignored.
		return false;
	}

}
