/*
 * Turns a widget animation definition into one ObjectAnimator and applies its frames to a
 * LuaWidget. build converts the definition into property steps and makes one keyframe track per
 * property, each evaluated by FlexAnimEvaluator. It sets timing from config and hooks the start
 * and end callbacks. During playback the evaluator calls resolveValue, computeBaseValue and the
 * per-property animate methods, which interpolate between two AnimValues. Unset values fall back
 * to the view's current geometry. The animator is built once and cached in the inherited field.
 */
package app.image;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A widget animation: one keyframe track per property of the definition (AnimationFactory's
 * steps), run by one animator whose frames FlexAnimEvaluator applies to the widget. Config:
 * duration and delay in seconds, iterationCount (0 repeats for ever) and direction (0 forwards,
 * 1 backwards, 2 alternate, 3 alternate backwards).
 */
public final class AnimatedWidget extends AnimatorHolder {
    /**
     * Read from config once, in the constructor; build and start both depend on it.
     */
    public int direction;
    public final LuaWidget luaWidget;
    private final Object definition;
    private final LuaTable config;

    public AnimatedWidget(LuaWidget widget, Object definition, Object config) {
        this.luaWidget = widget;
        this.definition = definition;
        // A missing or non-table config becomes an empty table, so every number() lookup takes its
        // default.
        this.config = config instanceof LuaTable ? (LuaTable) config : new LuaTable();
        this.animationListener = widget;
        this.animatorHolder = this;
        // animatorHolder and animationListener are set here so the inherited fields point at this
        // object and at the widget before any build.
        direction = (int) number("direction", 0);
    }

    /**
     * A non-numeric or absent key gives defaultValue; for example, a missing duration yields 1
     * second.
     */
    private double number(String key, double defaultValue) {
        Object value = StreamUtil.valueOfType(config.getTable(key), 1);
        return value == null ? defaultValue : (Double) value;
    }

    /** Builds the animator from the definition, once. */
    public Animator build() {
        // A second call returns the same animator, so a definition is converted only once per
        // instance.
        if (animator != null) {
            return animator;
        }
        // The definition is either ready-made steps or a LuaTable that AnimationFactory converts.
        // Each entry maps a property to a TreeMap of step percentages.
        SparseArray steps = definition instanceof SparseArray ? (SparseArray) definition
                : AnimationFactory.buildSteps((LuaTable) definition);
        List<PropertyValuesHolder> tracks = new ArrayList<>();
        for (int i = 0; i < steps.size(); i++) {
            TreeMap<Float, SparseArray> track = (TreeMap<Float, SparseArray>) steps.valueAt(i);
            if (track.isEmpty()) {
                continue;
            }
            int property = steps.keyAt(i);
            List<Keyframe> frames = new ArrayList<>();
            // A track whose first step is above 0 gets a null-valued keyframe at fraction 0. That
            // makes the animation start from the widget's current value instead of jumping.
            if (track.firstKey() > 0f) {
                frames.add(Keyframe.ofObject(0f, new AnimValue(property, null, null, 0f)));
            }
            for (Map.Entry<Float, SparseArray> step : track.entrySet()) {
                // Steps are percentages while keyframes need fractions, so a step at 50 becomes
                // 0.5.
                frames.add(Keyframe.ofObject(step.getKey() / 100f, step.getValue().get(property)));
            }
            // Likewise, a track that stops short of 100 is closed with a null-valued keyframe at
            // 1.
            if (track.lastKey() < 100f) {
                frames.add(Keyframe.ofObject(1f, new AnimValue(property, null, null, 100f)));
            }
            // The holder's property name is only "property" plus the id. No setter is called on a
            // target; the evaluator applies each frame to the widget itself.
            PropertyValuesHolder holder = PropertyValuesHolder.ofKeyframe("property" + property, frames.toArray(new Keyframe[0]));
            holder.setEvaluator(new FlexAnimEvaluator(this, luaWidget));
            tracks.add(holder);
        }
        ObjectAnimator objectAnimator = new ObjectAnimator();
        objectAnimator.setValues(tracks.toArray(new PropertyValuesHolder[0]));
        // The animator runs linearly; per-step curves come from getInterpolator on each step's
        // timing function.
        objectAnimator.setInterpolator(new LinearInterpolator());
        // Config seconds become milliseconds: duration 0.5 gives 500 ms, and delay works the same
        // way.
        objectAnimator.setDuration((long) (number("duration", 1) * 1000));
        objectAnimator.setStartDelay((long) (number("delay", 0) * 1000));
        int iterations = (int) number("iterationCount", 1);
        // An iterationCount of 0 or less repeats for ever. A count of 3 becomes repeat count 2,
        // because the first run is not a repeat.
        objectAnimator.setRepeatCount(iterations <= 0 ? ValueAnimator.INFINITE : iterations - 1);
        // Directions 2 and 3 bounce back and forth; 0 and 1 restart from the beginning on each
        // repeat.
        objectAnimator.setRepeatMode(direction >= 2 ? ValueAnimator.REVERSE : ValueAnimator.RESTART);
        objectAnimator.addUpdateListener(new WidgetAnimationListener(this));
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                animationListener.onWidgetAnimationStart();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The end handling is posted to the UI thread rather than run inside the animator
                // callback.
                KonyMain.postOnUiThread(new WidgetAnimationEndRunner(AnimatedWidget.this));
            }
        });
        animator = objectAnimator;
        return animator;
    }

    /** Starts the animation, backwards for the directions 1 and 3. */
    public void start() {
        ObjectAnimator objectAnimator = (ObjectAnimator) build();
        // reverse() plays from fraction 1 to 0, so directions 1 and 3 begin at the last keyframe.
        if (direction == 1 || direction == 3) {
            objectAnimator.reverse();
        } else {
            objectAnimator.start();
        }
    }

    /** The curve of a timing function: 1 ease in, 2 ease out, 3 ease in and out, else linear. */
    public TimeInterpolator getInterpolator(Object timingFunction) {
        Object kind = StreamUtil.valueOfType(timingFunction, 1);
        // A missing or non-numeric timing function counts as 0, which is linear.
        switch (kind == null ? 0 : ((Double) kind).intValue()) {
            case 1:
                return new AccelerateInterpolator();
            case 2:
                return new DecelerateInterpolator();
            case 3:
                return new AccelerateDecelerateInterpolator();
            default:
                return new LinearInterpolator();
        }
    }

    /**
     * These properties resolve against the parent's width; all other geometry properties resolve
     * against its height.
     */
    private static boolean horizontal(int property) {
        return property == 1 || property == 4 || property == 6 || property == 21 || property == 22 || property == 25;
    }

    /** A step's value in pixels for the geometry properties; other properties as given. */
    public float resolveValue(float value, AnimValue step) {
        // Properties 7 to 20 and above 26 pass through unchanged. Only 0 to 6 and 21 to 26 are
        // dimensions to convert.
        if (step.propertyName > 6 && step.propertyName < 21 || step.propertyName > 26) {
            return value;
        }
        // A percentage of the parent depends on the axis, so width-related properties use the
        // parent's width and the rest its height.
        int base = horizontal(step.propertyName) ? luaWidget.getParentWidth() : luaWidget.getParentHeight();
        return LayoutUnits.resolveSize(step.dimension, luaWidget.getDefaultUnit(), base);
    }

    /** The widget's current value of a property, for a step that leaves it unset. */
    public float computeBaseValue(Object base, int property) {
        // With no view yet, every base value is 0.
        View view = luaWidget.widgetView;
        if (view == null) {
            return 0f;
        }
        switch (property) {
            case 0:
                return view.getHeight();
            case 1:
                return view.getWidth();
            case 3:
                return view.getTop();
            case 4:
                return view.getLeft();
            case 5:
                // Properties 5 and 6 are gaps from the parent's far edge. For example, a parent
                // height of 800 and a view bottom of 700 give 100.
                return luaWidget.getParentHeight() - view.getBottom();
            case 6:
                return luaWidget.getParentWidth() - view.getRight();
            case 25:
                // Properties 25 and 26 are the view's centre. Left 100 and right 300 give 200.
                return (view.getLeft() + view.getRight()) / 2f;
            case 26:
                return (view.getTop() + view.getBottom()) / 2f;
            case 27:
                return view.getAlpha();
            case 28:
                return luaWidget.getZIndex();
            default:
                return 0f;
        }
    }

    /**
     * Linear interpolation in which a NaN end takes the widget's current value. For example, from
     * NaN with alpha 0.4 to 1 at fraction 0.5 gives 0.7.
     */
    private float between(AnimValue start, AnimValue end, float fraction) {
        float from = Float.isNaN(start.flexValue) ? computeBaseValue(null, start.propertyName) : start.flexValue;
        float to = Float.isNaN(end.flexValue) ? computeBaseValue(null, end.propertyName) : end.flexValue;
        return from + (to - from) * fraction;
    }

    /** Property 27: the opacity. */
    public void animateScaleX(AnimValue start, AnimValue end, float fraction) {
        if (luaWidget.widgetView != null) {
            luaWidget.widgetView.setAlpha(between(start, end, fraction));
        }
    }

    /** Property 28: the z-index. */
    public void animateScaleY(AnimValue start, AnimValue end, float fraction) {
        // The z-index is an integer, so the interpolated value is rounded.
        luaWidget.setZIndex(Math.round(between(start, end, fraction)));
    }

    /** Property 7: the transform, a table of rotate (degrees), scaleX, scaleY, translateX and translateY (dp). */
    public void animateRotation(AnimValue start, AnimValue end, float fraction) {
        View view = luaWidget.widgetView;
        if (view == null) {
            return;
        }
        // Each transform key is interpolated on its own, and a key missing at either end uses the
        // identity value. Rotate from absent to 90 at fraction 0.5 gives 45.
        view.setRotation(transform(start, end, "rotate", 0f, fraction));
        view.setScaleX(transform(start, end, "scaleX", 1f, fraction));
        view.setScaleY(transform(start, end, "scaleY", 1f, fraction));
        // Translations are in dp: the interpolated value is rounded, then converted to pixels by
        // Skin.toPixels.
        view.setTranslationX(com.solvavo.api.ui.Skin.toPixels(Math.round(transform(start, end, "translateX", 0f, fraction))));
        view.setTranslationY(com.solvavo.api.ui.Skin.toPixels(Math.round(transform(start, end, "translateY", 0f, fraction))));
    }

    private static float transform(AnimValue start, AnimValue end, String key, float identity, float fraction) {
        float from = transformValue(start, key, identity);
        return from + (transformValue(end, key, identity) - from) * fraction;
    }

    private static float transformValue(AnimValue step, String key, float identity) {
        Object value = step.baseValue instanceof LuaTable ? StreamUtil.valueOfType(((LuaTable) step.baseValue).getTable(key), 1) : null;
        return value == null ? identity : ((Double) value).floatValue();
    }

    /** Property 29: the background colour. */
    public void animateOpacity(AnimValue start, AnimValue end, float fraction) {
        if (luaWidget.widgetView != null) {
            // An unset start takes the end colour, and an unset end keeps the start colour. From
            // unset to red therefore stays red; with both set, ArgbEvaluator blends the channels.
            int from = Float.isNaN(start.flexValue) ? end.color : start.color;
            int to = Float.isNaN(end.flexValue) ? from : end.color;
            luaWidget.widgetView.setBackgroundColor((Integer) new ArgbEvaluator().evaluate(fraction, from, to));
        }
    }
}
