/*
 * Turns pinch gestures on a widget into script callbacks. The constructor builds a
 * ScaleGestureDetector with this object as its listener, so whatever feeds touch events to
 * detector gets onScale on each change of scale. onScale packs gestureType and that step's scale
 * factor into a LuaTable and passes it, with the owner widget and the handler, to
 * LuaWidget.postCallback.
 */
package com.solvavo.api.ui;

import android.view.ScaleGestureDetector;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;

import app.image.GestureDetectorHost;

/**
 * A pinch recognizer of a widget: its detector, kept under its gestureType. Each change of
 * scale sends the handler the widget and a table with gestureType and scale.
 */
public final class PinchGestureHandler extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    public ScaleGestureDetector detector;
    public int gestureType;
    private final LuaWidget owner;
    private final Object handler;

    public PinchGestureHandler(LuaWidget owner, int type, Object handler) {
        this.owner = owner;
        this.gestureType = type;
        this.handler = handler;
        this.detector = new ScaleGestureDetector(KonyMain.getAppContext(), this);
    }

    /** The same recognizer for another widget. */
    public PinchGestureHandler copyFor(ContainerWidget newOwner) {
        // Keeps the handler object and type but builds a new detector bound to the new owner.
        return new PinchGestureHandler(newOwner, gestureType, handler);
    }

    /** The widget view host that the detector is registered with; the recognizer keeps no hold of it. */
    public void attachTo(GestureDetectorHost host) {
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        LuaTable info = new LuaTable();
        info.setTable("gestureType", (double) gestureType);
        // getScaleFactor is the ratio since the previous scale event, not since the pinch began,
        // so a steady spread sends many factors a little above 1.
        info.setTable("scale", (double) detector.getScaleFactor());
        LuaWidget.postCallback(handler, owner, info);
        // Returning true tells the detector this step was used, so the next factor is measured
        // from the current span.
        return true;
    }
}
