/*
 * Mutable holder of a widget's size, position, margin and min/max values as longs. The copy
 * constructor copies each field one by one, so any field added here must be added there too or it
 * is lost when FlexLayoutParams copies its spec.
 */
package app.image;

/**
 * 
 * Holds the size and margin values of a flex widget.
 */
public final class FlexSizeSpec {
	public long width;
	public long height;
	public long left;
	public long top;
	public long right;
	public long bottom;
	public long marginStart;
	public long marginEnd;
	public long minWidth;
	public long minHeight;
	public long maxWidth;
	public long maxHeight;

	public FlexSizeSpec(FlexSizeSpec other) {
		super();
		this.width = other.width;
		this.height = other.height;
		this.left = other.left;
		this.top = other.top;
		this.right = other.right;
		this.bottom = other.bottom;
		this.marginStart = other.marginStart;
		this.marginEnd = other.marginEnd;
		this.minWidth = other.minWidth;
		this.minHeight = other.minHeight;
		this.maxWidth = other.maxWidth;
		this.maxHeight = other.maxHeight;
	}

	public FlexSizeSpec() {
		super();
	}

}
