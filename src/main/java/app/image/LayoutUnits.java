package app.image;

import android.view.View;

import com.solvavo.vm.JSNull;
import com.solvavo.vm.JSUndefined;
import com.solvavo.vm.LuaNil;

/**
 * Encodes a dimension (left, right, width, height etc.) used in a flex
 * container as a 64 bit long: the bits of a double value with the unit in
 * bits 28 and 29 (0x10000000 dp, 0x20000000 percentage, 0x30000000 pixels,
 * 0 for the default unit). The bits of NaN (9221120237041090560L) mark a
 * dimension that is not set.
 */
public final class LayoutUnits {

	/**
	 * Percentage unit bits.
	 */
	public static long DEFAULT = 536870912L;
	/**
	 * 200 in dp.
	 */
	public static long DEFAULT_SIZE = withUnit(Double.doubleToLongBits(200.0), 268435456L);

	/**
	 * @param obj
	 *            The value to be encoded; doubles are rounded
	 * @param defaultValue
	 *            the unit stored with the value
	 * @return the encoded dimension, or the bits of NaN if the value is not an
	 *         {@link Integer} or a {@link Double} other than NaN
	 */
	public static long fromObject(Object obj,long defaultValue) {
		if (obj instanceof Double) {
			final Double value = (Double) obj;
			if (!Double.isNaN(value)) {
			  // Rounded to a whole number, e.g. 12.6 becomes 13.
			  long dblVal = Double.doubleToLongBits((double) Math.round(value));
			
			  return withUnit(dblVal, defaultValue);
			}
		}else if (obj instanceof Integer) {
				long dblVal = Double.doubleToLongBits(((Integer) obj).doubleValue());
				return withUnit(dblVal, defaultValue);
		}
		return 9221120237041090560L;
	}
	
	/**
	 * @param obj
	 *            The value to be parsed: a number, or a string that may end
	 *            with "dp", "%" or "px". Undefined, null and nil give the bits
	 *            of NaN.
	 * @return the encoded dimension, or the bits of NaN if it cannot be parsed
	 * 
	 * @see #unitOf(long)
	 */
	public static long parseDimension(Object obj) {
		long longValue = 9221120237041090560L;

		// Undefined, null and nil give the unset value; any other non-number must be a String, or
		// the cast below throws.
		if (obj == JSUndefined.jsUndefined || obj == JSNull.jsNull) {
			return 9221120237041090560L;
		}else if (obj instanceof Double) {
			 long roundedValue =  Math.round(((Double)obj).doubleValue());
		 	 return withUnit(Double.doubleToLongBits((double) roundedValue),0L);
		 }else if (obj instanceof Integer) {
			 	 longValue =  Double.doubleToLongBits(((Integer)obj).doubleValue());
			 	 return withUnit(longValue,0L);
		}else if (obj == LuaNil.nil) {
			return 9221120237041090560L;
		}
		// Suffixes match regardless of case, e.g. "12.4DP" gives 12 in dp.
		String strValue = ((String) obj).toLowerCase();
		Object tmpVal;
		if (strValue.endsWith("dp")) {
			tmpVal = StreamUtil.valueOfType(strValue.substring(0, strValue.length() - 2), 1);
			if (tmpVal != null) {
				longValue = withUnit(Double.doubleToLongBits((double) Math.round(((Double) tmpVal).doubleValue())),
						268435456L);
			}
		} else if (strValue.endsWith("%")) {
			tmpVal = StreamUtil.valueOfType(strValue.substring(0, strValue.length() - 1), 1);
			if (tmpVal != null) {
				// Percentages keep their fraction, e.g. "33.5%" stays 33.5; only dp, px and plain
				// values are rounded.
				longValue = withUnit(Double.doubleToLongBits(((Double) tmpVal).doubleValue()), 536870912L);
			}
		} else if (strValue.endsWith("px")) {
			tmpVal = StreamUtil.valueOfType(strValue.substring(0, strValue.length() - 2), 1);
			if (tmpVal != null) {
				longValue = withUnit(Double.doubleToLongBits((double) Math.round(((Double) tmpVal).doubleValue())),
						805306368L);
			}
		} else {
			// A string without a suffix is parsed as given and takes the default unit.
			tmpVal = StreamUtil.valueOfType(obj, 1);
			if (tmpVal != null) {
				longValue = withUnit(Double.doubleToLongBits((double) Math.round(((Double) tmpVal).doubleValue())), 0L);
			}
		}
		// Stays unset if the number cannot be parsed.
		return longValue;
	}

	/**
	 * Converts an encoded dimension to pixels.
	 * 
	 * @param value
	 *            the encoded dimension
	 * @param defaultUnit
	 *            unit used when the value has none
	 * @param measureSpec
	 *            measure spec whose size is the base of percentages
	 * @return the size in pixels, -1 for {@link Integer#MAX_VALUE}, -2 for
	 *         {@link Integer#MIN_VALUE}, or the bits of NaN if not set
	 */
	public static long resolveSize(long value, long defaultUnit, int measureSpec) {
		// Integer.MAX_VALUE and Integer.MIN_VALUE are matched before decoding and map to -1 and
		// -2.
		if (value == 2147483647L) {
			return -1L;
		}
		if (value == -2147483648L) {
			return -2L;
		}
		// The unit bits are cleared before the bits are read as a double.
		double size = Double.longBitsToDouble(~0x30000000L & value);
		if (Double.isNaN(size)) {
			return 9221120237041090560L;
		}
		// With no unit in the value, defaultUnit applies.
		long unit = value & 0x30000000L;
		if (unit == 0L) {
			unit = defaultUnit;
		}
		if (unit == 268435456L) {
			// A dp value is truncated to int before conversion.
			size = com.solvavo.api.ui.Skin.toPixels((int) size);
		} else if (unit == 536870912L) {
			// A percentage is taken of the spec size, e.g. 50% of 720 gives 360; a plain size
			// below 2^30 passes through getSize unchanged.
			size = size * View.MeasureSpec.getSize(measureSpec) / 100.0;
		}
		return Math.round(size);
	}

	/**
	 * Combines Value and Unit to a single 64 bit long.
	 * 
	 * @param longValue
	 *            the bits of the double value
	 * @param unit
	 *            the unit, kept in bits 28 and 29
	 * @return the encoded value.
	 */
	private static long withUnit(long longValue,long unit) {
		// Overwrites bits 28 and 29 of the value; small whole numbers such as 200.0 have these
		// bits zero, so their value is unchanged.
		return (longValue & ~0x30000000L) | (unit & 0x30000000L);
	}

	/**
	 * Extracts the unit from the given value.
	 * 
	 * @param value
	 * @return the unit bits of the value
	 */
	public static long unitOf(long value) {
		return value & 0x30000000L;
	}

}
