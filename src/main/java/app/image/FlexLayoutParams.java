package app.image;

import android.view.ViewGroup;

/**
 * FlexLayoutParams represents the layout information for a widget in a flex
 * container. Each dimension is stored as a 64 bit long as encoded by
 * {@link LayoutUnits}; a dimension that is not set holds the bits of NaN
 * (9221120237041090560L).
 */
public final class FlexLayoutParams extends ViewGroup.LayoutParams {

	/**
	 * Width of the widget.
	 */
	public long        width        = 9221120237041090560L;

	/**
	 * Height of the widget.
	 */
	public long        height       = 9221120237041090560L;

	public long        left         = 9221120237041090560L;

	public long        right        = 9221120237041090560L;

	public long        top          = 9221120237041090560L;

	public long        bottom       = 9221120237041090560L;
	public long	       minWidth     = 9221120237041090560L;
	public long        maxWidth     = 9221120237041090560L;
	public long        minHeight    = 9221120237041090560L;
	public long        maxHeight    = 9221120237041090560L;
	/**
	 * Defaults to -1.
	 */
	public int         zIndex       = -1;

	public long        centerX      = 9221120237041090560L;
	public long        centerY      = 9221120237041090560L;
	public long        contentWidth = 9221120237041090560L;
	public long        contentHeight = 9221120237041090560L;
	/**
	 * Pivot of rotation and scaling.
	 * 
	 * Default is (0.5f,0.5f)
	 */
	public float       pivotX       = 0.5f;
	/**
	 * Pivot of rotation and scaling.
	 * 
	 * Default is (0.5f,0.5f)
	 */
	public float       pivotY       = 0.5f;
	/**
	 * Holds the absolute values of height,width and position of widget
	 */
	public ViewBounds         bounds;
	
	/**
	 * bounds and spec stay null until they are assigned or copied from another instance.
	 */
	public FlexSizeSpec       spec;

	/**
	 * Shared, not copied, by the copy constructor.
	 */
	FlexNode           flexNode;

	/**
	 * Passes both sizes to ViewGroup.LayoutParams; every flex dimension starts unset.
	 */
	public FlexLayoutParams(int default1, int default2) {
		super(default1,default2);
	}

	/**
	 * Copy Constructor
	 */
	public FlexLayoutParams(FlexLayoutParams other) {
		// bounds and spec are deep-copied, so changing the copy's bounds leaves other's unchanged;
		// flexNode is shared.
		super(other);
		this.width = other.width;
		this.height = other.height;
		this.left = other.left;
		this.right = other.right;
		this.top = other.top;
		this.bottom = other.bottom;
		this.minWidth = other.minWidth;
		this.maxWidth = other.maxWidth;
		this.minHeight = other.minHeight;
		this.maxHeight = other.maxHeight;
		this.centerX = other.centerX;
		this.centerY = other.centerY;
		this.zIndex = other.zIndex;
		this.centerX = other.centerX;
		this.centerY = other.centerY;
		this.contentWidth = other.contentWidth;
		this.contentHeight = other.contentHeight;
		this.pivotX = other.pivotX;
		this.pivotY = other.pivotY;
		if (other.bounds != null) {
			this.bounds = new ViewBounds(other.bounds);
		}
		if (other.spec != null) {
			this.spec = new FlexSizeSpec(other.spec);
		}
		this.flexNode = other.flexNode;
	}

	/**
	 * Sets the flex node that corresponds to the widget.
	 * 
	 * @param node
	 *            the node of the widget
	 */
	public final void setFlexNode(FlexNode node) {
		this.flexNode = node;
	}
}
