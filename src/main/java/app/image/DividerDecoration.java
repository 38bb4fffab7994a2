/*
 * Draws a divider dividerHeight thick under each visible child, or to the right of each child when
 * the orientation is horizontal. getItemOffsets reserves that same space beside each item, so the
 * divider sits in a gap rather than over the next row. The orientation field starts as vertical,
 * and the color is replaced by the constructor or by setDividerColor.
 */
package app.image;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solvavo.api.ui.DrawableUtils;

@SuppressWarnings("deprecation")
public final class DividerDecoration extends RecyclerView.ItemDecoration {
  /**
   * This gray default is always replaced in the constructor.
   */
  private Drawable dividerDrawable = new ColorDrawable(Color.GRAY);

  public DividerDecoration(int color) {
    dividerDrawable = new ColorDrawable(color);
  }

  public final void setDividerColor(int color) {
    dividerDrawable = new ColorDrawable(color);
  }
  /**
   * The starting thickness comes from DrawableUtils.toPixels(1), while setDividerHeight stores its
   * value as given.
   */
  private int dividerHeight = DrawableUtils.toPixels(1);
  public final void setDividerHeight(int height) {
    dividerHeight = height;
  }
  public final int getDividerHeight() {
    return dividerHeight;
  }
  private int mOrientation = OrientationHelper.VERTICAL;

  @Override
  public final void onDraw(Canvas c, RecyclerView parent) {
    if (mOrientation == OrientationHelper.VERTICAL) {
      drawVertical(c, parent);
    } else {
      drawHorizontal(c, parent);
    }
  }

  /**
   * Each divider spans the parent's width inside its left and right padding.
   */
  private void drawVertical(Canvas c, RecyclerView parent) {
    int left;
    int right;

    left = parent.getPaddingLeft();
    right = parent.getWidth() - parent.getPaddingRight();


    final int childCount = parent.getChildCount();
    for (int i = 0; i < childCount; i++) {
      final View child = parent.getChildAt(i);
      // Children with zero height get no divider line.
      if (child.getHeight() == 0) {
        continue;
      }
      final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
      // The line starts below the child's bottom margin, in the space that getItemOffsets
      // reserved. For example, a bottom of 200 with a margin of 8 and a height of 3 draws from 208
      // to 211.
      final int top = child.getBottom() + params.bottomMargin;
      final int bottom = top + dividerHeight;
      dividerDrawable.setBounds(left, top, right, bottom);
      dividerDrawable.draw(c);
    }
  }

  private void drawHorizontal(Canvas c, RecyclerView parent) {
    // Each divider spans the parent's height inside its top and bottom padding, placed just after
    // the child's right margin.
    final int top = parent.getPaddingTop();
    final int bottom = parent.getHeight() - parent.getPaddingBottom();
    final int childCount = parent.getChildCount();
    for (int i = 0; i < childCount; i++) {
      final View child = parent.getChildAt(i);
      final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
      final int left = child.getRight() + params.rightMargin;
      final int right =
          left + dividerDrawable.getIntrinsicHeight();
      dividerDrawable.setBounds(left, top, right, bottom);
      dividerDrawable.draw(c);
    }
  }

  @Override
  public final void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
    // Adds dividerHeight below each item when vertical, or to its right when horizontal.
    if (mOrientation == OrientationHelper.VERTICAL) {
      outRect.set(0, 0, 0, dividerHeight);
    } else {
      outRect.set(0, 0, dividerHeight, 0);
    }
  }
}
