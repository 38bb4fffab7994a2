/*
 * Scroll view that sizes a flex container's content and reports its scrolling to the container.
 * onMeasure resolves the container's encoded width and height against the measure spec, the
 * parent's width or a weighted share, then writes the result into the container's bounds and lays
 * out the children. Scroll callbacks and touch dispatch share the scrolling, touching and
 * scrolledDuringTouch flags with the container, and a ScrollResetHandler message sent after the
 * tap timeout ends a scroll. Touch events also reach the container's gesture and scale detectors,
 * and drawing is clipped to the background path or the bounds.
 */
package app.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.BoxView;
import com.solvavo.api.ui.FormContentFrame;
import com.solvavo.vm.LuaTable;

/**
 * Scrollable content view of a flex container. Publishes the scroll offset and
 * the scroll and touch state to the container's listeners and forwards touch
 * events to the container's gesture detectors.
 */
final class FlexLayoutView extends com.solvavo.api.ui.TwoWayScrollView implements FlexMeasurable {

	final FlexContainer container;
	/**
	 * Set by each reported scroll and cleared by ScrollResetHandler; while true no second
	 * scroll-start event is sent, and a finger release schedules the end message.
	 */
	boolean        scrollPending         = false;
	/**
	 * Set by fling and reset on each ACTION_DOWN; while set, every scroll callback reschedules the
	 * scroll-end message.
	 */
	private boolean            flinging              = false;
	/**
	 * Created lazily on the first reported scroll, so a release before any scroll schedules
	 * nothing.
	 */
	private Handler            mHandler;
	/**
	 * Offset table reused for every report under contentOffsetMeasuredKey.
	 */
	private LuaTable           stateTable            = null;

	/**
	 * Turns clipping of this view and of its parent on or off.
	 */
	void setClipping(boolean clip) {
		container.updateParentClipping(getParent(), clip);
		setClipChildren(clip);
		setClipToPadding(clip);
	}

	public FlexLayoutView(FlexContainer container, Context context) {
		super(context);
		this.container = container;
		// With a state listener, the offset is reported as (0, 0) before any scroll happens.
		if (container.stateListener != null) {
			if(stateTable == null)
				stateTable = new LuaTable();
				stateTable.setTable("x",0);
				stateTable.setTable("y",0);
				container.stateListener.updateState(
				FlexContainerWidget.contentOffsetMeasuredKey,
				stateTable);
		}
	}

	@Override
	public final void fling(int velocityY, int vX) {
		super.fling(velocityY, vX);
		flinging =  true;
	}

	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		ViewGroup parent = (ViewGroup) getParent();
		if (parent != null) {
			parent.getParent();
		}
		int width;
		int height;
		int widthMode;
		int heightMode;
		width = MeasureSpec.getSize(widthMeasureSpec);
		height = MeasureSpec.getSize(heightMeasureSpec);
		widthMode = MeasureSpec.getMode(widthMeasureSpec);
		heightMode = MeasureSpec.getMode(heightMeasureSpec);
		// Inside a flex container, a non-exact spec is replaced by the container's own width or
		// height resolved against the spec size; an exact spec is kept.
		if (parent instanceof FlexContainer) {

			if (widthMode != MeasureSpec.EXACTLY) {
				width = (int) LayoutUnits.resolveSize(container.flexParams.width,
						container.defaultUnit, width);
			}
			if (heightMode != MeasureSpec.EXACTLY) {
				height = (int) LayoutUnits.resolveSize(container.flexParams.height,
						container.defaultUnit, height);
			}
		} else {
			// Elsewhere the percentage base starts as the spec width, and an unset dimension falls
			// back to the configured container width or height.
			int specWidth = width;
			int flexWidth;
			int flexHeight;

			// 9221120237041090560L is the bit pattern of NaN, marking an unset dimension
			if (container.flexParams.width == 9221120237041090560L) {
				flexWidth = (int) LayoutUnits.resolveSize(getFlexContainerWidth(),
						container.defaultUnit, specWidth);
			} else {
				flexWidth = (int) LayoutUnits.resolveSize(container.flexParams.width,
						container.defaultUnit, specWidth);
			}

			if (container.flexParams.height == 9221120237041090560L) {
				// Height percentages here are resolved against the spec width, as in the branches
				// below.
				flexHeight = (int) LayoutUnits.resolveSize(getFlexContainerHeight(),
						container.defaultUnit, specWidth);
			} else if (container.fixedHeight != -1) {
				flexHeight = (int) LayoutUnits.resolveSize(container.flexParams.height,
						container.defaultUnit, container.fixedHeight);
			} else {
				flexHeight = (int) LayoutUnits.resolveSize(container.flexParams.height,
						container.defaultUnit, specWidth);
			}
			if (parent instanceof BoxView) {
				BoxView segment = (BoxView) parent;
				if (segment.isWeighted()) {
					// Each weighted share is the base for percentages, e.g. specWidth 600 and
					// weight 2 give weightedWidth = 300, so 50% resolves to 150.
					int weightedWidth = (int) (specWidth / container.scrollLayoutParams.weight);
					if (container.flexParams.width != 9221120237041090560L) {
						flexWidth = (int) LayoutUnits.resolveSize(container.flexParams.width,
								container.defaultUnit, weightedWidth);
					}
					if (container.flexParams.height != 9221120237041090560L) {
						flexHeight = (int) LayoutUnits.resolveSize(container.flexParams.height,
								container.defaultUnit, weightedWidth);
					}
				} else {
					// Without weights the parent's measured width is the base, so the parent must
					// already hold a measured width.
					specWidth = parent.getMeasuredWidth();

					if (container.flexParams.width == 9221120237041090560L) {
						flexWidth = (int) LayoutUnits.resolveSize(getFlexContainerWidth(),
								container.defaultUnit, specWidth);
					} else {
						flexWidth = (int) LayoutUnits.resolveSize(container.flexParams.width,
								container.defaultUnit, specWidth);
					}

					if (container.flexParams.height == 9221120237041090560L) {
						flexHeight = (int) LayoutUnits.resolveSize(getFlexContainerHeight(),
								container.defaultUnit, specWidth);
					} else {
						flexHeight = (int) LayoutUnits.resolveSize(container.flexParams.height,
								container.defaultUnit, specWidth);
					}
				}
				// The flex width replaces the spec width only when fixed width is off and the
				// segment orientation is not 1.
				if ((!container.fixedWidthEnabled)
						&& (segment.getOrientation() != 1)) {
					width = flexWidth;
				}
				// The flex height is used unless fixed height is on and the height spec is exact.
				if (!container.fixedHeightEnabled
						|| heightMode != MeasureSpec.EXACTLY) {
					height = flexHeight;
				}
			}
			else {
				// Without a fixed height and with an exact height spec, only the width is replaced
				// and the spec height stays.
				if(container.fixedHeight == -1 && heightMode == MeasureSpec.EXACTLY)
					width = flexWidth;
				else{
					width = flexWidth;
					height = flexHeight;
				}
			}
			// Setting the pivot needs API level 11 or higher.
			if(KonyMain.mSDKVersion >=11){
				FlexAligner.applyPivot(this, container.flexParams.pivotX, container.flexParams.pivotY);
			}
			// Bounds must be non-null here; they receive the current position and the new size
			// before layoutChild is called.
			container.flexParams.bounds.x = this.getLeft();
			container.flexParams.bounds.y = this.getTop();
			container.flexParams.bounds.height = height;
			container.flexParams.bounds.width = width;
			container.layoutChild(null);
		}

		// The first child is measured with the original specs, not with the resolved size.
		setMeasuredDimension(width, height);
		if(this.getChildCount() > 0)
			getChildAt(0).measure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected final void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

		// there is some scroll animation running, as this call back is not
		// notified
		// once the scroll animation is over, we have to asynchronously call to
		// detect if it is over or not.
		super.onScrollChanged(scrollX, scrollY, oldScrollX, oldScrollY);
		if (container.stateListener != null) {			
			// Each scroll cancels the pending end message, so a scroll ends only after callbacks
			// stop for the tap timeout.
			if (mHandler != null && mHandler.hasMessages(MSG_UPDATE_STATE)) {
				mHandler.removeMessages(MSG_UPDATE_STATE);
			}
			if(stateTable == null){
				stateTable = new LuaTable();
			}
			// Without a view state listener no scroll state or offset is reported.
			if (container.viewStateListener == null) {
				return;
			}
			// The start event goes out once per scroll, as scrolling or scrollPending stays true
			// until the end message clears them.
			if(!(container.scrolling || scrollPending)){
				container.scrolling = true;
				container.viewStateListener.dispatchEvent(FlexContainerWidget.onScrollStartKey);
				container.viewStateListener.setScrolling(container.scrolling);
			}
			stateTable.setTable("x",StreamUtil.toLuaNumber(container.scrollView.getScrollX()));
			stateTable.setTable("y",StreamUtil.toLuaNumber(container.scrollView.getScrollY()));
			container.stateListener.updateState(FlexContainerWidget.contentOffsetMeasuredKey,stateTable);
			scrollPending = true;
			container.scrolledDuringTouch = true;
			container.viewStateListener.dispatchEvent(FlexContainerWidget.onScrollingKey);
			if(mHandler == null){
				mHandler = new ScrollResetHandler(this);
			}
			// During a fling or auto scroll every callback reschedules the end; during a drag only
			// the release in dispatchTouchEvent schedules it.
			if(flinging || autoScrolling )
				mHandler.sendEmptyMessageDelayed(MSG_UPDATE_STATE, ViewConfiguration.getTapTimeout());
		}
	}

	@Override
	public final boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		// A new touch clears the fling flag and the per-touch scroll flag before the scroll view
		// sees the event.
		case MotionEvent.ACTION_DOWN:
			container.touching = true;
			flinging = false;
			container.scrolledDuringTouch = false;
			if (container.viewStateListener != null) {
				container.viewStateListener.setTouching(container.touching);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// A release after scrolling reports scrolling as false and sends the touch-released
			// event; a tap without scrolling sends neither.
			if (container.scrolledDuringTouch) {
				container.scrolledDuringTouch = false;
				if (container.viewStateListener != null) {
					container.viewStateListener.setScrolling(container.scrolledDuringTouch);
					container.viewStateListener.dispatchEvent(FlexContainerWidget.onScrollTouchReleasedKey);
				}
			}
			container.touching = false;
			if (container.viewStateListener != null) {
				container.viewStateListener.setTouching(container.touching);
			}
			// A pending scroll ends after the tap timeout unless another scroll callback cancels
			// the message first.
			if (mHandler != null && scrollPending) {
				mHandler.sendEmptyMessageDelayed(MSG_UPDATE_STATE,
						ViewConfiguration.getTapTimeout());
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	public final boolean onInterceptTouchEvent(MotionEvent event) {
		boolean result = super.onInterceptTouchEvent(event);
		
		int onSz = container.scaleGestureDetectors.size();
		int toSz = container.touchGestureDetectors.size();
				
		// In native scroll mode the touch listener and the detectors also see events during
		// interception, before a child can consume them.
		if (container.nativeScrollMode && container.touchListener != null) {
			container.touchListener.onDragEvent(event);
		}
		if(container.nativeScrollMode && (toSz>0 || onSz>0)){
			SparseArray<GestureDetector> tmp;
			for (int i = 0; i < toSz; i++) {
				tmp = container.touchGestureDetectors.valueAt(i);
				for(int j=0; j<tmp.size(); j++){					
					tmp.valueAt(j).onTouchEvent(event);
				}
			}
			SparseArray<ScaleGestureDetector> sgd;
			for (int i = 0; i < onSz; i++) {
				sgd = container.scaleGestureDetectors.valueAt(i);
				for(int j=0; j<sgd.size(); j++){
					sgd.valueAt(j).onTouchEvent(event);
				}
			}
		}
		return result;
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		boolean result = super.onTouchEvent(event);
		
		SparseArray<GestureDetector> tmp;
		SparseArray<ScaleGestureDetector> sgd;
		
		int onSz = container.scaleGestureDetectors.size();
		int toSz = container.touchGestureDetectors.size();
		
		// Every event this view handles goes to all touch and scale detectors, whatever the scroll
		// view returned.
		for (int i = 0; i < toSz; i++) {
			tmp = container.touchGestureDetectors.valueAt(i);
			for(int j=0; j<tmp.size(); j++){
				tmp.valueAt(j).onTouchEvent(event);
			}
		}

		for (int i = 0; i < onSz; i++) {
			sgd = container.scaleGestureDetectors.valueAt(i);
			for(int j=0; j<sgd.size(); j++){
				sgd.valueAt(j).onTouchEvent(event);
			}
		}
		return result;
	}

	
	@Override
	public final long getFlexContainerWidth(){
		// Read from configuration on each call; used when the container's width is unset.
		return  ConfigReader.getLong("FlexContainerWidth");
	}

	
	@Override
	public final long getFlexContainerHeight(){
		return ConfigReader.getLong("FlexContainerHeight");
	}
	
	/**
	 * Must match case 1 in ScrollResetHandler, which ends the scroll state.
	 */
	private static final int MSG_UPDATE_STATE = 0x1;

	@Override
	protected final void dispatchDraw(Canvas canvas) {
	  // Clipping is skipped when it is disabled or when the parent is a FormContentFrame.
	  if(container.isClipEnabled() && !(getParent() instanceof FormContentFrame)){
		// For a state list, the drawable of the current state is checked for a path.
		Drawable background = getBackground();
		if (background != null
				&& background instanceof StateListDrawable) {
			background = ((StateListDrawable) background).getCurrent();
		}
		if (background != null && background instanceof PathDrawable) {
			// The path is taken at the scroll offset so the clip moves with the content.
			Path path = ((PathDrawable) background).getPath(
					getScrollX(), getScrollY());
			try{
				canvas.clipPath(path);
			}catch(Exception e){
				// If clipPath throws, the clip becomes the origin-based rectangle of the bounds
				// plus the scroll offset, e.g. bounds 300 by 400 at scroll (0, 120) give Rect(0,
				// 0, 300, 520).
				ViewBounds bnds = container.getFlexParams().bounds;
				canvas.clipRect(new Rect(0, 0, getScrollX()
						+ bnds.width, getScrollY()
						+ bnds.height));
			}
		}
		else {
			// Backgrounds without a path are clipped to the same offset rectangle.
			ViewBounds bnds = container.getFlexParams().bounds;
			canvas.clipRect(new Rect(0, 0, getScrollX()
					+ bnds.width, getScrollY()
					+ bnds.height));
		}
	  }
		super.dispatchDraw(canvas);
	}
}
