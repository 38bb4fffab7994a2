/*
 * Shows images in a horizontal Gallery, placed in a RelativeLayout inside an outer LinearLayout so
 * optional arrow buttons can flank it; getContainer() returns that outer layout, which buildLayout
 * fills. StripAdapter serves the items Vector to the Gallery after refresh. Handler classes update
 * selectedIndex, selectedView and item backgrounds on click, selection and focus, while
 * lastSelected remembers which item carries the selected background. The cover-flow effect tilts
 * each child around the Y axis by its distance from the centre.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.image.ConfigReader;
import app.image.FlexMeasurable;

import com.solvavo.android.KonyMain;

import java.util.Vector;

public final class HImageStrip extends Gallery implements StripContract, StripProperties, FlexMeasurable {
	/**
	 * scaleMode values checked in StripItem.getView: SCALE_WIDTH calls scaleToWidth, SCALE_HEIGHT
	 * calls scaleToHeight, and SCALE_DEFAULT, the initial mode, calls neither.
	 */
	public static int SCALE_WIDTH = 0x01;
	public static int SCALE_DEFAULT = 0x02;
	public static int SCALE_HEIGHT = 0x03;
	
	/**
	 * In dp, as setSpacing takes it. A negative spacing makes neighbouring items overlap. At density
	 * 2.0 setSpacing applies (int)(-199.5) = -199 px.
	 */
	private static int DEFAULT_SPACING = -100;

	String loadingImage;
	String placeholderUrl;

	// layout
	private LinearLayout container;
	private LinearLayout.LayoutParams containerParams;

	private RelativeLayout wrapper;
	private RelativeLayout.LayoutParams wrapperParams;
	private RelativeLayout.LayoutParams galleryParams;

	private ImageView leftButton;
	private ImageView rightButton;
	private String leftNormalImage;
	private String rightNormalImage;
	private String leftPressedImage;
	private String rightPressedImage;

	private int unusedOffset = 0;
	private int unusedStart = 0;
	private int unusedEnd = 0;

	int padding;

	/**
	 * Pixel sizes from setItemWidth and setItemHeight; StripItem.getView replaces a 0 with
	 * WRAP_CONTENT, and applyCoverflow uses them to find each item's pivot.
	 */
	int itemWidth;
	int itemHeight;

	// custom background
	DrawableUtils unselectedBackground;
	/**
	 * Converted once by the background setters and shared by all items through setItemBackground;
	 * null leaves the item with no background.
	 */
	private Drawable selectedDrawable = null;
	private Drawable unselectedDrawable = null;

	/**
	 * Arrows are built and shown only when this is true and the recorded SDK version exceeds 3; it
	 * must be set before buildLayout, which runs once until reload.
	 */
	boolean navEnabled;

	// interaction handlers
	View.OnClickListener clickListener;
	private AdapterView.OnItemClickListener itemClickHandler = new ItemClickHandler(this);
	private AdapterView.OnItemSelectedListener itemSelectedHandler = new ItemSelectedHandler(this);
	private View.OnFocusChangeListener focusHandler = new FocusChangeHandler(this);

	private ActionListener actionListener;

	// Effect
	private int effectType;
	/**
	 * maxAngle caps the cover-flow tilt in degrees and can be changed by setRotationLimit;
	 * cameraDepth is the base Z offset applyCoverflow adds on top of its fixed 100.
	 */
	private int maxAngle = 60;
	private int cameraDepth = -120;
	/**
	 * Centre of the content area in pixels, recomputed in onSizeChanged only while the cover-flow
	 * effect is set; children compare their own centre with it.
	 */
	private int centerX;
	private final Camera camera = new Camera();

	private StripAdapter adapter;

	// items
	Vector items = new Vector();
	/**
	 * Called with false when the Gallery selects the last item with wrapAtEnd set, or true for the
	 * first item with wrapAtStart set.
	 */
	StateListener stateListener;
	boolean wrapAtStart;
	boolean wrapAtEnd;

	/**
	 * selectedIndex follows the Gallery and the arrow buttons; lastSelected is the item showing
	 * the selected background, -1 when none, and removeAt shifts it.
	 */
	int selectedIndex = 0;
	private int lastSelected = -1;
	/**
	 * Last view reported by the selection handler; applyCoverflow draws it opaque and every other
	 * child at 0.6 alpha.
	 */
	View selectedView;

	int scaleMode = SCALE_DEFAULT;

	private boolean built = false;
	boolean suppressSelect = false;

	private int containerId = 123;
	private int leftButtonId = 122;
	private int rightButtonId = 124;

	
	public HImageStrip(Context context) {
		super(context);

		// Without this the Gallery does not call getChildStaticTransformation, so the cover-flow
		// tilt would not be drawn.
		this.setStaticTransformationsEnabled(true);

		setSpacing(DEFAULT_SPACING);

		setAnimationDuration(1000);

		adapter = new StripAdapter(this);
		setAdapter(adapter);

		setOnItemClickListener(itemClickHandler);
		setOnItemSelectedListener(itemSelectedHandler);
		setOnFocusChangeListener(focusHandler);

		setFocusable(true);

		container = new LinearLayout(getContext());
		containerParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		wrapper = new RelativeLayout(getContext());
		wrapperParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		galleryParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		this.setId(containerId);
	}
	
	@Override
	public final void setClickListener(View.OnClickListener listener) {
		clickListener = listener;
	}
	
	@Override
	public final void setVisibilityAll(int val) {
		setVisibility(val);
		container.setVisibility(val);
	}

	/**
	 * Hides the arrow pointing past an end: with 3 items, index 2 hides right, 0 hides left, 1
	 * shows both; 0 or 1 items hide both. Returns early until buildLayout creates the buttons.
	 */
	final void updateNavButtons() {
		if (leftButton == null || rightButton == null) return;

		if (items.size() > 1) {
			leftButton.setVisibility(View.VISIBLE);
			rightButton.setVisibility(View.VISIBLE);
			if (selectedIndex == items.size() - 1) {
				rightButton.setVisibility(View.INVISIBLE);
			} else if (selectedIndex == 0) {
				leftButton.setVisibility(View.INVISIBLE);
			}
		} else {
			leftButton.setVisibility(View.INVISIBLE);
			rightButton.setVisibility(View.INVISIBLE);
		}
	}

	final void setItemBackground(StripItem object, boolean isActive) {
		if (object == null) return;

		// getView builds the item's view if it has none yet, and rebuilds it when reload has
		// flagged the item.
		final View item = object.getView();
		if (item == null) return;

		item.setBackgroundDrawable(isActive ? selectedDrawable : unselectedDrawable);
	}
	
	@Override
	public final void addItem(String url, String accessibilityText) {
		items.add(new StripItem(this, url, accessibilityText));
	}
	
	@Override
	public final void removeAll() {
		detachAllViewsFromParent();

		for (int i1 = 0; i1 < items.size(); i1++) {
			if ((((StripItem) (items.elementAt(i1))).image) != null) {
				(((StripItem) (items.elementAt(i1))).image).cleanup();
				(((StripItem) (items.elementAt(i1)))).cleanup();
				(((StripItem) (items.elementAt(i1)))).image = null;
			}
		}

		items.clear();
		lastSelected = -1;
	}
	
	@Override
	public final void removeAt(int index) {
		// index must be a valid item index, or elementAt throws. The Gallery holds only the laid-out
		// items, its first child being the first visible position.
		int child = index - getFirstVisiblePosition();
		if (child >= 0 && child < getChildCount()) detachViewFromParent(child);
		if ((((StripItem) (items.elementAt(index))).image) != null) {
			(((StripItem) (items.elementAt(index))).image).cleanup();
			(((StripItem) (items.elementAt(index)))).cleanup();
			(((StripItem) (items.elementAt(index)))).image = null;
		}

		items.removeElementAt(index);
		// Keeps lastSelected on the same item: -1 if that item was removed, one lower if it came
		// after. Example: lastSelected 4, removeAt(2) gives 3, removeAt(4) gives -1, removeAt(5)
		// leaves 4.
		lastSelected = (lastSelected == index) ? -1 : (lastSelected > index) ? lastSelected - 1 : lastSelected;
	}
	
	@Override
	public final void refresh() {
		adapter.notifyDataSetChanged();
		if (navEnabled && KonyMain.mSDKVersion > 3) {
			updateNavButtons();
		}
	}
	
	@Override
	public final void setStateListener(StateListener listener) {
		stateListener = listener;
	}
	
	@Override
	public final void setWrapAtStart(boolean val) {
		wrapAtStart = val;
	}
	
	@Override
	public final void setWrapAtEnd(boolean val) {
		wrapAtEnd = val;
	}
	
	@Override
	public final void setItemHeight(int val) {
		// Converts dp to pixels with +0.5 rounding: 45 dp at density 1.5 is (int)(67.5 + 0.5) =
		// 68. A 0 stays 0, which StripItem turns into WRAP_CONTENT.
		itemHeight = (int) (val * getContext().getResources().getDisplayMetrics().density + 0.5f);
	}
	
	@Override
	public final void setItemWidth(int val) {
		itemWidth = (int) (val * getContext().getResources().getDisplayMetrics().density + 0.5f);
	}
	
	@Override
	public final void setPlaceholderUrl(String url) {
		placeholderUrl = url;
	}
	
	@Override
	public final void setPlaceholderSize(int size) {
		// unused
	}
	
	@Override
	public final void setLoadingImage(String url) {
		loadingImage = url;
	}
	
	@Override
	public final void setNavEnabled(boolean val) {
		navEnabled = val;
	}
	
	@Override
	public final void setRightNormalImage(String image) {
		rightNormalImage = image;
	}
	
	@Override
	public final void setLeftNormalImage(String image) {
		leftNormalImage = image;
	}
	
	@Override
	public final void setSelectedBackground(DrawableUtils background) {
		if (background != null) {
			selectedDrawable = background.toDrawable();
		} else {
			selectedDrawable = null;
		}
	}
	
	@Override
	public final void setUnselectedBackground(DrawableUtils background) {
		// keep a reference to the object, used in getView()
		unselectedBackground = background;

		if (background != null) {
			// unselectedDrawable is the single instance setItemBackground shares between items,
			// separate from the fresh drawable getView makes per item from unselectedBackground.
			unselectedDrawable = background.toDrawable();
		} else {
			unselectedDrawable = null;
		}
	}
	
	@Override
	public final View getContainer() {
		return container;
	}
	
	@Override
	public final void setItemMargins(int[] margins) {
		LayoutUtils.applyMargins(margins, container, containerParams);
	}
	
	@Override
	public final void setWeight(float weight) {
		containerParams.width = 0;
		containerParams.weight = weight;
	}
	
	@Override
	public final void setFillWidth(boolean fillWidth) {
		galleryParams.width = fillWidth ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT;
		containerParams.width = fillWidth ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT;
	}
	
	@Override
	public final void setFillHeight(boolean fillHeight) {
		galleryParams.height = fillHeight ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT;
	}
	
	@Override
	public final void setItemGravity(int gravity) {
		containerParams.gravity = gravity;
		container.setGravity(gravity);
	}
	
	@Override
	public final void buildLayout() {
		if (built) return;

		if (navEnabled && navEnabled && KonyMain.mSDKVersion > 3) {
			wrapperParams.addRule(RelativeLayout.CENTER_VERTICAL);

			// make space for the left and right buttons

			galleryParams.addRule(RelativeLayout.CENTER_VERTICAL);
			// The Gallery is held between the two buttons, which are pinned to the parent's left
			// and right edges.
			galleryParams.addRule(RelativeLayout.RIGHT_OF, leftButtonId);
			galleryParams.addRule(RelativeLayout.LEFT_OF, rightButtonId);

			// build left button

			RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			leftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			leftParams.addRule(RelativeLayout.CENTER_VERTICAL);

			leftButton = new ImageView(getContext());
			leftButton.setId(leftButtonId);
			leftButton.setClickable(true);

			Drawable left = DrawableUtils.loadDrawable((leftNormalImage != null) ? leftNormalImage : "ic_himagestrip_left.png");
			// With no pressed image set, the pressed state uses the default asset name, not
			// leftNormalImage; the right button does the same.
			Drawable leftActive = DrawableUtils.loadDrawable((leftPressedImage != null) ? leftPressedImage : "ic_himagestrip_left.png");
			leftButton.setLayoutParams(leftParams);

			leftButton.setOnClickListener(new PrevClickListener(this));

			StateListDrawable leftButtonDrawable = new StateListDrawable();
			leftButtonDrawable.addState(new int[] { android.R.attr.state_pressed }, leftActive);
			leftButtonDrawable.addState(new int[] { android.R.attr.state_active }, left);
			leftButtonDrawable.addState(new int[] {}, left);

			leftButton.setImageDrawable(leftButtonDrawable);

			// build right button

			RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rightParams.addRule(RelativeLayout.CENTER_VERTICAL);
			rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

			rightButton = new ImageView(getContext());
			rightButton.setId(rightButtonId);
			rightButton.setClickable(true);

			Drawable right = DrawableUtils.loadDrawable((rightNormalImage != null) ? rightNormalImage : "ic_himagestrip_right.png");
			Drawable rightActive = DrawableUtils.loadDrawable((rightPressedImage != null) ? rightPressedImage : "ic_himagestrip_right.png");
			rightButton.setLayoutParams(rightParams);

			rightButton.setOnClickListener(new NextClickListener(this));

			StateListDrawable rightButtonDrawable = new StateListDrawable();
			rightButtonDrawable.addState(new int[] { android.R.attr.state_pressed }, rightActive);
			rightButtonDrawable.addState(new int[] { android.R.attr.state_active }, right);
			rightButtonDrawable.addState(new int[] {}, right);

			rightButton.setImageDrawable(rightButtonDrawable);
		}

		// assemble container

		container.setLayoutParams(containerParams);

		if (wrapper.indexOfChild(HImageStrip.this) == -1) {
			wrapper.addView(HImageStrip.this, galleryParams);
		}

		if (navEnabled && KonyMain.mSDKVersion > 3) {
			if (wrapper.indexOfChild(leftButton) == -1) {
				wrapper.addView(leftButton);
			}

			if (wrapper.indexOfChild(rightButton) == -1) {
				wrapper.addView(rightButton);
			}
		}

		if (container.indexOfChild(wrapper) == -1) {
			container.addView(wrapper, wrapperParams);
		}

		built = true;
	}

	@Override
	public final void setItemPadding(int[] margins) {
		this.setPadding(margins[0], margins[1], margins[2], margins[3]);
	}
	
	@Override
	public final void setItemUrl(String url, int index) {
		if(url == null || items == null)
			return;
		StripItem item = (StripItem) items.elementAt(index);
		item.url = url;
		if (item.image != null) {
			item.image.setImageUrl(item.url);
		}
	}
	
	@Override
	public final void cleanup() {
		if (unselectedDrawable != null) unselectedDrawable.setCallback(null);
		DrawableUtils.recycle(unselectedDrawable);

		if (selectedDrawable != null) selectedDrawable.setCallback(null);
		DrawableUtils.recycle(selectedDrawable);

		if (leftButton != null) leftButton.setBackgroundDrawable(null);
		if (rightButton != null) rightButton.setBackgroundDrawable(null);

		removeAll();
	}

	/**
	 * Moves the selected background from lastSelected to index, sets both trackers to index and
	 * reports it. index must be a valid item index or elementAt throws.
	 */
	final void updateSelection(int index) {
		// restore the previously selected item's background
		if (lastSelected >= 0) setItemBackground((StripItem) items.elementAt(lastSelected), false);

		// set new selection
		selectedIndex = lastSelected = index;

		setItemBackground((StripItem) items.elementAt(lastSelected), true);

		if (actionListener != null) {
			lastSelected = (lastSelected != -1) ? lastSelected : 0;
			actionListener.updateState(WidgetStates.SELECTED_INDEX, new Double(lastSelected));
		}
	}
	
	@Override
	public final void selectItem(int index) {
		suppressSelect = true;

		setSelection(index);

		updateSelection(index);
	}
	
	@Override
	public final void setDimOthers(boolean isSet) {
		final int activeIndex = lastSelected;
		final int itemCount = adapter.getCount();

		if (!isSet) {
			for (int i = 0; i < itemCount; i++) {
				if (i != activeIndex) {
					setItemBackground((StripItem) adapter.getItem(i), false);
				}
			}
		}

		if (isSet) {
			if (activeIndex != -1) {
				setItemBackground((StripItem) adapter.getItem(lastSelected), true);
			}
		}
	}
	
	@Override
	public final void setFocus() {
		setFocusableInTouchMode(true);
		requestFocus();
		setFocusableInTouchMode(false);
	}
	
	@Override
	public final void setRotationLimit(int val) {
		maxAngle = val;
	}

	@Override
	protected final boolean getChildStaticTransformation(View child, Transformation t) {
		if (effectType == EffectType.COVER_FLOW) {
			final int width = child.getWidth();
			final int imageCenter = child.getLeft() + width / 2;

			t.clear();
			t.setTransformationType(Transformation.TYPE_MATRIX);

			if (imageCenter == centerX) {
				applyCoverflow(child, t, 0);
			} else {
				// determine rotation angle
				int rotationAngle = (int) (((float) (centerX - imageCenter) / width) * maxAngle);

				if (Math.abs(rotationAngle) > maxAngle) {
					rotationAngle = (rotationAngle < 0) ? -maxAngle : maxAngle;
				}

				applyCoverflow(child, t, rotationAngle);
			}

			return true;
		}

		return super.getChildStaticTransformation(child, t);
	}

	@Override
	protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
		if (effectType == EffectType.COVER_FLOW) {
			// Midpoint of the area inside the padding: width 500 with padding 20 left and 40 right
			// gives (440/2)+20 = 240.
			centerX = ((getWidth() - getPaddingLeft() - getPaddingRight()) / 2) + getPaddingLeft();
		}

		super.onSizeChanged(w, h, oldw, oldh);
	}

	/**
	 * Sets the child's matrix from the shared camera: a fixed Z translate of 100, extra depth
	 * while the tilt is below maxAngle, then a Y rotation; the pre and post translates put the
	 * pivot at the item's centre.
	 */
	private void applyCoverflow(View child, Transformation t, int rotationAngle) {
		camera.save();

		final Matrix matrix = t.getMatrix();

		t.setAlpha((child == selectedView) ? 1f : 0.6f);

		final int imageHeight = itemHeight;

		final int rAngle = Math.abs(rotationAngle);

		camera.translate(0.0f, 0.0f, 100.0f);

		if (rAngle < maxAngle) {
			// With defaults, angle 30 gives -120 + 45 = -75, a total Z translate of 25; at the
			// full 60 this step is skipped and only 100 remains.
			final float zoom = (float) (cameraDepth + (rAngle * 1.5));
			camera.translate(0.0f, 0.0f, zoom);
		}

		camera.rotateY(rotationAngle);

		camera.getMatrix(matrix);

		matrix.preTranslate(-itemWidth / 2f, -imageHeight / 2f);
		matrix.postTranslate(itemWidth / 2f, imageHeight / 2f);

		camera.restore();
	}
	
	@Override
	public final void setSpacing(int spacing) {
		super.setSpacing((int) (spacing * getContext().getResources().getDisplayMetrics().density + 0.5f));
	}
	
	public final void setEffectType(int type) {
		effectType = type;
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return super.onTouchEvent(event);
	}
	
	@Override
	public final void setScaleMode(int mode) {
		this.scaleMode = mode;
	}
	
	@Override
	public final void insertItem(String url, int index, String text) {
		if(url == null || items == null) 
			return;
		items.add(index, new StripItem(HImageStrip.this, url, text));
	}
	
	@Override
	public final void setLeftPressedImage(String image) {
		leftPressedImage = image;
	}
	
	@Override
	public final void setRightPressedImage(String image) {
		rightPressedImage = image;
	}
	
	@Override
	public final void reload() {
		built = false;
		buildLayout();

		for (int i = 0; i < items.size(); i++) {
			if ((((StripItem) (items.elementAt(i))).image) != null) {
				(((StripItem) (items.elementAt(i)))).loaded = true;
			}
		}

		refresh();
	}
	
	@Override
	public final void setHeight(int height) {
		containerParams.height = height;
	}
	
	@Override
	public final void setWidth(int width) {
		containerParams.width = width;
	}
	
	@Override
	public final void setAccessibilityText(String accessibilityText) {
		if (KonyMain.mSDKVersion > 3) {
			if (accessibilityText != null) {
				setContentDescription(accessibilityText);
				if (KonyMain.mSDKVersion >= 16) {
					setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
				}
			} else {
				if (KonyMain.mSDKVersion >= 16) {
					setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
				} else {
					setContentDescription("");
				}
			}
		}
	}
	
	@Override
	public final long getFlexContainerWidth() {
		return ConfigReader.getLong("HImageStripWidth");
	}
	
	@Override
	public final long getFlexContainerHeight() {
		return ConfigReader.getLong("HImageStripHeight");
	}
	
	@Override
	public final void setActionListener(ActionListener actionListener) {
		this.actionListener = actionListener;
	}
}
