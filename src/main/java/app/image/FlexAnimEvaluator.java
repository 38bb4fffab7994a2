/*
 * Computes each animation frame for one widget property and applies it to the widget as a side
 * effect. The fraction is eased by an interpolator picked from the target's direction, the start
 * and end AnimValues are resolved through the target and blended linearly, and the result is
 * routed by property code to a flex setter or, for scale, rotation and opacity, back to the
 * target.
 */
package app.image;

import android.animation.TimeInterpolator;
import android.animation.TypeEvaluator;

import com.solvavo.api.ui.LuaWidget;

final class FlexAnimEvaluator implements TypeEvaluator {

  /**
   * Gets the flex setter calls, while the flex-parent check reads target.luaWidget.
   */
  private LuaWidget widget = null;
  private AnimatedWidget target;


  public FlexAnimEvaluator(AnimatedWidget target, LuaWidget widget) {
    this.target = target;
    this.widget = widget;
  }

  @Override
  public final Object evaluate(float fraction, Object startValue, Object endValue) {

    AnimValue startAnimValue = (AnimValue) startValue;
    AnimValue endAnimValue = (AnimValue) endValue;

    // directions 0 and 2 use the interpolator of the start value
    final TimeInterpolator interpolator;
    if (target.direction != 0 && target.direction != 2) {
      // Any other direction takes the end value's timing function.
      interpolator = target.getInterpolator(endAnimValue.timingFunction);
    } else {
      interpolator = target.getInterpolator(startAnimValue.timingFunction);
    }
    // Every later step, the delegated scale, rotation and opacity calls included, uses this eased
    // fraction.
    fraction = interpolator.getInterpolation(fraction);

    //Check to see if user specified the value or not
    boolean fromValueNotDefined = Float.isNaN(startAnimValue.flexValue);
    // NaN in flexValue marks an end the user did not give; it stays 0 until a branch below fills
    // it.
    float startPropValue = 0.0F;
    if (!fromValueNotDefined) {
      startPropValue = target.resolveValue(startAnimValue.flexValue, startAnimValue);
    }
    boolean toValueNotDefined = Float.isNaN(endAnimValue.flexValue);
    float endPropValue = 0.0F;
    if (!toValueNotDefined) {
      endPropValue = target.resolveValue(endAnimValue.flexValue, endAnimValue);
    }

    // unit passed along with the value; -1 when no value can be computed
    long unit = 805306368L;
    Number mval;

    // With a flex parent a missing end is filled from its base value before blending: start 10,
    // end 30, fraction 0.5 gives 10 + 20 * 0.5 = 20.
    if (target.luaWidget.isParentTypeFlex()) {
      if (!fromValueNotDefined || !toValueNotDefined) {
        // compute the missing end from its base value
        if (fromValueNotDefined) {
          startPropValue = target.computeBaseValue(startAnimValue.baseValue, startAnimValue.propertyName);
        } else if (toValueNotDefined) {
          endPropValue = target.computeBaseValue(endAnimValue.baseValue, endAnimValue.propertyName);
        }
        // A float expression, so mval holds a Float here, while the long literals below box to
        // Long.
        mval = startPropValue + (endPropValue - startPropValue) * fraction;
      } else {
        mval = 9221120237041090560L;
        unit = -1L;
      }
    }
    else if (!fromValueNotDefined || !toValueNotDefined) {
      //Non Flex Animation
      if (fromValueNotDefined) {
        // Without a flex parent a missing start counts as 0: end 40 at fraction 0.25 gives 10.
        mval = endPropValue * fraction;
      } else if (!toValueNotDefined) {
        mval = startPropValue + (endPropValue - startPropValue) * fraction;
      } else {
        // Reached when only the start is given, so a start alone yields no value.
        mval = 9221120237041090560L;
        unit = -1L;
      }
    }
    else {
      mval = 9221120237041090560L;
      unit = -1L;
    }

    // The start value's property code picks the setter; unmatched codes change nothing.
    if(startAnimValue.propertyName == 0){
      widget.setFlexHeight(mval,unit);
    }
    else if(startAnimValue.propertyName == 1){
      widget.setFlexWidth(mval, unit);
    }
    else if(startAnimValue.propertyName == 3){
      widget.setFlexTop(mval, unit);
    }
    else if(startAnimValue.propertyName == 4){
      widget.setFlexLeft(mval, unit);
    }
    else if(startAnimValue.propertyName == 5){
      widget.setFlexBottom(mval, unit);
    }
    else if(startAnimValue.propertyName == 6){
      widget.setFlexRight(mval, unit);
    }
    else if(startAnimValue.propertyName == 24){
      widget.setFlexMaxHeight(mval, unit);
    }
    else if(startAnimValue.propertyName == 23){
      widget.setFlexMinHeight(mval, unit);
    }
    else if(startAnimValue.propertyName == 22){
      widget.setFlexMaxWidth(mval, unit);
    }
    else if(startAnimValue.propertyName == 21){
      widget.setFlexMinWidth(mval, unit);
    }
    else if(startAnimValue.propertyName == 25){
      widget.setFlexCenterX(mval, unit);
    }
    else if(startAnimValue.propertyName == 26){
      widget.setFlexCenterY(mval, unit);
    }
    else if(startAnimValue.propertyName == 27){
      target.animateScaleX(startAnimValue, endAnimValue, fraction);
    }
    else if(startAnimValue.propertyName == 28){
      target.animateScaleY(startAnimValue, endAnimValue, fraction);
    }
    else if(startAnimValue.propertyName == 7){
      target.animateRotation(startAnimValue, endAnimValue, fraction);
    }
    else if(startAnimValue.propertyName == 29){
      target.animateOpacity(startAnimValue, endAnimValue, fraction);
    }
    // The end value is always returned; the frame's effect lives in the calls above.
    return endAnimValue;


  }

}
