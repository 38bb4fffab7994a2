/*
 * Mutable holder of a widget's resolved pixel position, margins and size. FlexLayoutView writes x,
 * y, width and height after measuring, and the copy constructor copies every field when
 * FlexLayoutParams are copied.
 */
package app.image;

/**
 * 
 * Holds bounds for Flex Widget in resolved/absolute dimension.
 */
public final class ViewBounds {
	public int x;
	public int y;
	public int leftMargin;
	public int topMargin;
	public int rightMargin;
	public int bottomMargin;
	public int width;
	public int height;

	public ViewBounds(ViewBounds other) {
		super();
		this.x = other.x;
		this.y = other.y;
		this.leftMargin = other.leftMargin;
		this.topMargin = other.topMargin;
		this.rightMargin = other.rightMargin;
		this.bottomMargin = other.bottomMargin;
		this.width = other.width;
		this.height = other.height;
	}

	public ViewBounds() {
		super();
	}

}
