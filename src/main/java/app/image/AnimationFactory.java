/*
 * Turns animation requests into Android animation objects, and turns Lua keyframe tables into
 * per-property step tables. createAnimation maps a numeric selector either to an XML view
 * animation, resolved by name through loadAnimation, or to a scale-plus-Y-rotation flip set built
 * in code, then fixes its duration and a linear interpolator. buildSteps reads a Lua table keyed
 * by step percentages and files each property value into a TreeMap of its own, keyed by step, so
 * each property can be walked in ascending step order. toSteps is the nil-tolerant entry point to
 * buildSteps. startAnimators and cancelAnimators run or stop the ObjectAnimators held by
 * AnimatorHolder objects.
 */
package app.image;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.util.SparseArray;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;

public final class AnimationFactory {

    /**
     * Keys read from each step table: stepConfig holds per-step settings and is skipped as a
     * property, while the other three name properties that are not taken from LuaWidget constants.
     */
    private static String stepConfigKey = "stepConfig";
    private static String timingFunctionKey = "timingFunction";
    private static String transformKey = "transform";
    private static String visibilityKey = "visibility";

    public static Animation loadAnimation(String animationName) {
        // getIdentifier searches the app package's anim resources and gives 0 when the name is
        // absent, so an unknown name makes this method return null instead of throwing.
        int resourceID = KonyMain.getAppContext().getResources().getIdentifier(animationName, "anim", KonyMain.getAppContext().getPackageName());
        Animation anim;
        if(resourceID > 0) {
            anim = AnimationUtils.loadAnimation(
                    KonyMain.getAppContext(), resourceID);
            return anim;
        }
        return null;
    }

    public static AnimatorSet loadAnimator(String animatorName) {
        // Same lookup as loadAnimation but in the animator resource type; the resource must
        // inflate to an AnimatorSet, since the result is cast to one.
        int resourceID = KonyMain.getAppContext().getResources().getIdentifier(animatorName, "animator", KonyMain.getAppContext().getPackageName());
        AnimatorSet anim;
        if(resourceID > 0) {
            anim = (AnimatorSet) AnimatorInflater.loadAnimator(
                    KonyMain.getAppContext(), resourceID);
            return anim;
        }
        return null;
    }

    /**
     * Picks an animation by selector value: 1 to 5 and 8 load resources and run for 800 ms, 6, 7,
     * 9, 10 and 13 load resources at the default 400 ms, and 11 and 12 build flip sets in code.
     * Example: 2 loads right_in and returns it with duration 800 and a linear interpolator, while
     * 0 or 14 match no case and fall through to the still resource.
     */
    public static Animation createAnimation(int enumSelectedValue, boolean createInverJSA) {
        Animation animation = null;
        // Default duration in milliseconds. Cases that raise it to 800 may do so before or after
        // loading, because the value is applied only after the switch.
        int duration = 400;
        switch (enumSelectedValue) {
            case 1: {
                duration = 800;
                animation = loadAnimation("slide_in_top");
                break;
            }
            case 2: {
                duration = 800;
                animation = loadAnimation("right_in");
                break;
            }
            case 3: {
                duration = 800;
                animation = loadAnimation("left_in");
                break;
            }
            case 4: {
                duration = 800;
                animation = loadAnimation("right_out");
                break;
            }
            case 5: {
                duration = 800;
                animation = loadAnimation("left_out");
                break;
            }
            case 6: {
                animation = loadAnimation("grow_fade_from_center");
                break;
            }
            case 7: {
                animation = loadAnimation("grow_fade_from_topright");
                break;
            }
            case 8: {
                animation = loadAnimation("slide_in_down");
                duration = 800;
                break;
            }
            case 9: {
                animation = loadAnimation("grow_fade_from_bottomleft");
                break;
            }
            case 10: {
                animation = loadAnimation("fancy_anim");
                break;
            }

            case 11: {
                // flip out: shrink while rotating away
                AnimationSet animset = new AnimationSet(KonyMain.getActivityContext(), null);

                // Shrinks both axes from full size to 70 percent, pivoting at the middle of the
                // parent, while the Y rotation turns the view from 0 to 90 degrees.
                ScaleAnimation anim1 = new ScaleAnimation(1.0f, 0.7f, 1.0f, 0.7f,Animation.RELATIVE_TO_PARENT, 0.5f,Animation.RELATIVE_TO_PARENT, 0.5f);
                RotateYAnimation anim2 = new RotateYAnimation(0, 90);

                animset.addAnimation(anim1);
                animset.addAnimation(anim2);
                animation = animset;
                break;
            }

            case 12: {
                // flip in: grow while rotating back, after the flip out has run
                AnimationSet animset = new AnimationSet(KonyMain.getActivityContext(), null);

                // Mirror of case 11: grows from 70 percent back to full size while rotating from
                // -90 to 0 degrees.
                ScaleAnimation anim1 = new ScaleAnimation(0.7f, 1.0f, 0.7f, 1.0f,Animation.RELATIVE_TO_PARENT, 0.5f,Animation.RELATIVE_TO_PARENT, 0.5f);
                RotateYAnimation anim2 = new RotateYAnimation(-90, 0);

                animset.addAnimation(anim1);
                animset.addAnimation(anim2);
                // Waits 400 ms, the duration that case 11 also receives, so if both start together
                // this set begins as the flip out ends.
                animset.setStartOffset(400);
                animation = animset;
                break;
            }

            case 13:
                animation = loadAnimation("grow_from_center");
                break;

        }

        // A null here means either that the selector matched no case or that the named resource
        // was missing. The still resource is then returned as loaded, without the duration or
        // interpolator below, and is itself null if that resource is absent.
        if (animation == null) {
            animation = loadAnimation("still");
            return animation;
        } else {
            // For the AnimationSet cases, setDuration also applies the value to each child, so the
            // scale and the rotation run in lockstep.
            animation.setDuration(duration);
            LinearInterpolator li = new LinearInterpolator();
            animation.setInterpolator(li);
        }

        return animation;
    }

    /**
     * Builds a SparseArray keyed by property code, whose values are TreeMaps from step percentage
     * to a one-entry SparseArray holding that property's AnimValue. Example: steps "0" with a
     * height value a, and "100" with height b and opacity c, give code 0 the TreeMap {0.0 → {0 →
     * AnimValue(a)}, 100.0 → {0 → AnimValue(b)}} and code 27 the TreeMap {100.0 → {27 →
     * AnimValue(c)}}. Every other code maps to an empty TreeMap.
     */
    public static SparseArray buildSteps(LuaTable luaSteps) {
        SparseArray uiSequentialStepList = new SparseArray<SparseArray>();
        // Keyed by step as a float, so each property's steps come out in ascending numeric order,
        // whatever order the Lua hashtable yields them in.
        TreeMap<Float, SparseArray> heightStepList = new TreeMap<Float, SparseArray>();
        TreeMap<Float, SparseArray> widthStepList = new TreeMap<Float, SparseArray>();
        TreeMap<Float, SparseArray> screenMarginStepList = new TreeMap<Float, SparseArray>();
        TreeMap<Float, SparseArray> topStepList = new TreeMap<Float, SparseArray>();
        TreeMap<Float, SparseArray> leftStepList = new TreeMap<Float, SparseArray>();
        TreeMap<Float, SparseArray> rightStepList = new TreeMap<Float, SparseArray>();
        TreeMap<Float, SparseArray> bottomStepList = new TreeMap<Float, SparseArray>();
        TreeMap<Float, SparseArray> transformStepList = new TreeMap<Float, SparseArray>();
        TreeMap<Float, SparseArray> visibilityStepList = new TreeMap<Float, SparseArray>();
        TreeMap<Float, SparseArray> centerXStepList = new TreeMap<Float, SparseArray>();
        TreeMap<Float, SparseArray> centerYStepList = new TreeMap<Float, SparseArray>();
        TreeMap<Float, SparseArray> minWidthStepList = new TreeMap<Float, SparseArray>();
        TreeMap<Float, SparseArray> maxWidthStepList = new TreeMap<Float, SparseArray>();
        TreeMap<Float, SparseArray> minHeightStepList = new TreeMap<Float, SparseArray>();
        TreeMap<Float, SparseArray> maxHeightStepList = new TreeMap<Float, SparseArray>();
        TreeMap<Float, SparseArray> opacityStepList = new TreeMap<Float, SparseArray>();
        TreeMap<Float, SparseArray> zIndexStepList = new TreeMap<Float, SparseArray>();
        TreeMap<Float, SparseArray> bgColorStepList = new TreeMap<Float, SparseArray>();
        Hashtable hashTableSteps = luaSteps.map;
        boolean hundrethPercentStepFound = false;

        for (Object key : hashTableSteps.keySet()) {
            // Keys must be strings holding numbers: a non-string key throws ClassCastException,
            // and text that is not a number throws NumberFormatException. Keys such as "50" and
            // "50.0" parse to the same float, and whichever is iterated later replaces the earlier
            // entry in each TreeMap.
            float step = Float.parseFloat((String) key);
            // The cast truncates, so 100.7 also counts as the 100 step while 99.9 does not.
            if ((int)step == 100) {
                hundrethPercentStepFound = true;
            }
            LuaTable eachStepTable = (LuaTable) hashTableSteps.get(key);
            // The optional stepConfig table supplies a timingFunction that is attached to every
            // AnimValue of this step; LuaNil.nil leaves it null.
            Object o = eachStepTable.map.get(stepConfigKey);
            Object tfTable = null;
            if (null != o) {
                Object timingFunction = ((LuaTable) o).getTable(timingFunctionKey);
                if (timingFunction != LuaNil.nil) {
                    tfTable = timingFunction;
                }
            }

            if(eachStepTable == null) { continue; }
            Set<String> stepProperties = eachStepTable.map.keySet();
            Iterator<String> iterator = stepProperties.iterator();
            Integer value;
            while( iterator.hasNext()) {
                String prop = iterator.next();
                if(prop.compareTo(stepConfigKey) == 0) { continue;} // the step configuration is not an animated property
                // A fresh one-entry SparseArray for each property and step. Its key repeats the
                // property code used as the outer key at the end of the method, and property names
                // matching no branch below are ignored.
                SparseArray uiProperty = new SparseArray<AnimValue>();
                Object konyValue = eachStepTable.getTable(prop);
                if (prop.equals(LuaWidget.ATTR_WIDGET_HEIGHT)) {
                    uiProperty.put(0, new AnimValue(0, konyValue, tfTable, step));
                    heightStepList.put(step, uiProperty);
                    continue;
                }
                if (prop.equals(LuaWidget.ATTR_WIDGET_WIDTH)) {
                    uiProperty.put(1, new AnimValue(1, konyValue, tfTable, step));
                    widthStepList.put(step, uiProperty);
                    continue;
                }
                if (prop.equals(LuaWidget.ATTR_WIDGET_TOP)) {
                    uiProperty.put(3, new AnimValue(3, konyValue, tfTable, step));
                    topStepList.put(step, uiProperty);
                    continue;
                }
                if (prop.equals(LuaWidget.ATTR_WIDGET_LEFT)) {
                    uiProperty.put(4, new AnimValue(4, konyValue, tfTable, step));
                    leftStepList.put(step, uiProperty);
                    continue;
                }
                if (prop.equals(LuaWidget.ATTR_WIDGET_RIGHT)) {
                    uiProperty.put(6, new AnimValue(6, konyValue, tfTable, step));
                    rightStepList.put(step, uiProperty);
                    continue;
                }

                if (prop.equals(LuaWidget.ATTR_WIDGET_BOTTOM)) {
                    uiProperty.put(5, new AnimValue(5, konyValue, tfTable, step));
                    bottomStepList.put(step, uiProperty);
                    continue;
                }

                if (prop.equals(visibilityKey)) {
                    // The raw map entry must be a Boolean, or the cast throws. True becomes 1 and
                    // false becomes 0 before wrapping.
                    value = ((Boolean) eachStepTable.map.get(prop)).booleanValue() ? 1 : 0;
                    uiProperty.put(20, new AnimValue(20, value, tfTable, step));
                    visibilityStepList.put(step, uiProperty);
                    continue;
                }
                if (prop.equals(LuaWidget.ATTR_WIDGET_CENTERX)) {
                    uiProperty.put(25, new AnimValue(25, konyValue, tfTable, step));
                    centerXStepList.put(step, uiProperty);
                    continue;
                }
                if (prop.equals(LuaWidget.ATTR_WIDGET_CENTERY)) {
                    uiProperty.put(26, new AnimValue(26, konyValue, tfTable, step));
                    centerYStepList.put(step, uiProperty);
                    continue;
                }
                if (prop.equals(LuaWidget.ATTR_WIDGET_MIN_WIDTH)) {
                    uiProperty.put(21, new AnimValue(21, konyValue, tfTable, step));
                    minWidthStepList.put(step, uiProperty);
                    continue;
                }
                if (prop.equals(LuaWidget.ATTR_WIDGET_MAX_WIDTH)) {
                    uiProperty.put(22, new AnimValue(22, konyValue, tfTable, step));
                    maxWidthStepList.put(step, uiProperty);
                    continue;
                }
                if (prop.equals(LuaWidget.ATTR_WIDGET_MIN_HEIGHT)) {
                    uiProperty.put(23, new AnimValue(23, konyValue, tfTable, step));
                    minHeightStepList.put(step, uiProperty);
                    continue;
                }
                if (prop.equals(LuaWidget.ATTR_WIDGET_MAX_HEIGHT)) {
                    uiProperty.put(24, new AnimValue(24, konyValue, tfTable, step));
                    maxHeightStepList.put(step, uiProperty);
                    continue;
                }
                if (prop.equals(LuaWidget.ATTR_WIDGET_OPACITY)) {
                    uiProperty.put(27, new AnimValue(27, konyValue, tfTable, step));
                    opacityStepList.put(step, uiProperty);
                    continue;
                }
                if (prop.equals(LuaWidget.ATTR_WIDGET_ZINDEX)) {
                    uiProperty.put(28, new AnimValue(28, konyValue, tfTable, step));
                    zIndexStepList.put(step, uiProperty);
                    continue;
                }
                if (prop.equals(transformKey)) {
                    uiProperty.put(7, new AnimValue(7, konyValue, tfTable, step));
                    transformStepList.put(step, uiProperty);
                    continue;
                }

                if (prop.equals(LuaWidget.ATTR_WIDGET_BACKGROUND_COLOR)) {
                    uiProperty.put(29, new AnimValue(29, konyValue, tfTable, step, (byte) 0));
                    bgColorStepList.put(step, uiProperty);
                    continue;
                }
            }
        }

        // Checked only after every step is processed, so a missing 100 step discards all the
        // collected maps and surfaces as a LuaError with code 101.
        if (!hundrethPercentStepFound) {
            throw new LuaError(101, "Error", "Animation step " + 100 + " has not been set");
        }
        // Every listed code gets an entry even when its TreeMap is empty, so callers can look any
        // of them up without a null check. The put order is irrelevant because SparseArray keeps
        // its keys sorted.
        uiSequentialStepList.put(0, heightStepList);
        uiSequentialStepList.put(1, widthStepList);
        uiSequentialStepList.put(2, screenMarginStepList);
        uiSequentialStepList.put(3, topStepList);
        uiSequentialStepList.put(4, leftStepList);
        uiSequentialStepList.put(6, rightStepList);
        uiSequentialStepList.put(5, bottomStepList);
        uiSequentialStepList.put(7, transformStepList);
        uiSequentialStepList.put(20, visibilityStepList);
        uiSequentialStepList.put(24, maxHeightStepList);
        uiSequentialStepList.put(23, minHeightStepList);
        uiSequentialStepList.put(22, maxWidthStepList);
        uiSequentialStepList.put(21, minWidthStepList);
        uiSequentialStepList.put(25, centerXStepList);
        uiSequentialStepList.put(26, centerYStepList);
        uiSequentialStepList.put(27, opacityStepList);
        uiSequentialStepList.put(28, zIndexStepList);
        uiSequentialStepList.put(29, bgColorStepList);

        return uiSequentialStepList;
    }

    /**
     * LuaNil.nil yields null. Any other value must be a LuaTable and goes to buildSteps, which
     * throws when the 100 step is missing.
     */
    public static Object toSteps(Object steps) {
        if (steps != LuaNil.nil) {
            return buildSteps((LuaTable)steps);
        } else {
            return null;
        }
    }

    /**
     * Starts a holder's animator only when it is an ObjectAnimator, skipping null holders, null
     * animators and other Animator types. Returns the same array, so the caller can later pass it
     * to cancelAnimators.
     */
    public static Object startAnimators(AnimatorHolder... animators) {
        new AnimatorSet();
        for (AnimatorHolder animHolder : animators) {
            if (null != animHolder && null !=animHolder.getAnimator() && animHolder.getAnimator() instanceof ObjectAnimator) {
                ((ObjectAnimator)animHolder.getAnimator()).start();
            }
        }
        return animators;
    }

    public static void cancelAnimators(AnimatorHolder... animators) {
        // Uses the same filters as startAnimators, so animators that are not ObjectAnimators are
        // never cancelled here.
        for (AnimatorHolder animHolder : animators) {
            if (null != animHolder && null !=animHolder.getAnimator() && animHolder.getAnimator() instanceof ObjectAnimator) {
                ((ObjectAnimator)animHolder.getAnimator()).cancel();
            }
        }
    }
}
