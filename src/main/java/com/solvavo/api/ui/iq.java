package com.solvavo.api.ui;

import android.view.ScaleGestureDetector;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;

import app.image.GestureDetectorHost;

/**
 * A pinch recognizer of a widget: its detector Hs, kept under its gesture type zb. Each change of
 * scale sends the handler the widget and a table with gestureType and scale.
 */
public final class iq extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    public ScaleGestureDetector Hs;
    public int zb;
    private final LuaWidget owner;
    private final Object handler;

    public iq(LuaWidget owner, int type, Object handler) {
        this.owner = owner;
        this.zb = type;
        this.handler = handler;
        this.Hs = new ScaleGestureDetector(KonyMain.getAppContext(), this);
    }

    /** The same recognizer for another widget. */
    public iq b(or newOwner) {
        return new iq(newOwner, zb, handler);
    }

    /** The widget view host that the detector is registered with; the recognizer keeps no hold of it. */
    public void b(GestureDetectorHost host) {
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        LuaTable info = new LuaTable();
        info.setTable("gestureType", (double) zb);
        info.setTable("scale", (double) detector.getScaleFactor());
        LuaWidget.postCallback(handler, owner, info);
        return true;
    }
}
