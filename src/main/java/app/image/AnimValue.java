/*
 * Holds one property's value at one keyframe of a widget animation, in the form AnimatedWidget's
 * evaluators read. The constructor keys the stored form off propertyName. The transform (7) keeps
 * only a set or unset marker and leaves the table in baseValue. Properties 20, 27 and 28 keep a
 * plain number. Every other property keeps the encoded dimension and also its decoded number as
 * flexValue. The five-argument constructor is for colours.
 */
package app.image;

import com.solvavo.api.ui.DrawableUtils;
import com.solvavo.vm.LuaNil;

/**
 * The value of one property at one step of an animation definition. Dimensions keep their
 * encoded form (LayoutUnits); flexValue is NaN when the step leaves the property unset.
 */
public final class AnimValue {
    public final int propertyName;
    public final float flexValue;
    public final Object timingFunction;
    /** The script value as given. */
    public final Object baseValue;
    public final float step;
    /** The encoded dimension, for the geometry properties. */
    final long dimension;
    /** The colour, for the background colour. */
    final int color;

    public AnimValue(int propertyName, Object value, Object timingFunction, float step) {
        this.propertyName = propertyName;
        this.timingFunction = timingFunction;
        this.baseValue = value;
        this.step = step;
        this.color = 0;
        // For the transform, flexValue only records whether a table was given: 0 when one is, NaN
        // when it is not. animateRotation reads the numbers from baseValue.
        if (propertyName == 7) {
            dimension = 0L;
            flexValue = value instanceof com.solvavo.vm.LuaTable ? 0f : Float.NaN;
        } else if (propertyName == 20 || propertyName == 27 || propertyName == 28) {
            dimension = 0L;
            // A non-numeric value leaves number null, so flexValue becomes NaN and the step takes
            // the widget's current value instead.
            Object number = StreamUtil.valueOfType(value, 1);
            flexValue = number == null ? Float.NaN : ((Double) number).floatValue();
        } else {
            // A null value is given a fixed encoded constant instead of being parsed. Keyframes
            // that AnimatedWidget adds at 0 and 100 take this branch.
            dimension = value == null ? 9221120237041090560L : LayoutUnits.parseDimension(value);
            // The decoded number comes from the dimension's bits after masking; resolveValue later
            // turns the dimension into pixels.
            double decoded = Double.longBitsToDouble(dimension & ~0x30000000L);
            flexValue = (float) decoded;
        }
    }

    /** A colour step (background colour). */
    public AnimValue(int propertyName, Object value, Object timingFunction, float step, byte kind) {
        this.propertyName = propertyName;
        this.timingFunction = timingFunction;
        this.baseValue = value;
        this.step = step;
        this.dimension = 0L;
        // An unparsable colour becomes 0.
        this.color = DrawableUtils.parseColor(value, 0);
        // flexValue is only an unset marker here: NaN for null or nil, otherwise 0. animateOpacity
        // interpolates color, not this number.
        this.flexValue = value == null || value == LuaNil.nil ? Float.NaN : 0f;
    }
}
