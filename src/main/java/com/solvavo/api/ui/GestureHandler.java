/*
 * Feeds a widget's touch events through its own GestureDetector. Each callback checks gestureType,
 * so one handler answers only its kind: 1 tap, 2 swipe, 3 long press, 4 pan. A match builds the
 * info table and posts it with the owner to the script handler through LuaWidget.postCallback.
 */
package com.solvavo.api.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;

import app.image.GestureDetectorHost;

/**
 * A gesture recognizer of a widget (tap, swipe, long press or pan): its detector, kept under
 * its gestureType. A recognized gesture sends the handler the widget and a table with
 * gestureType, and swipeDirection (1 left, 2 right, 3 up, 4 down) or the point in dp.
 */
public final class GestureHandler extends GestureDetector.SimpleOnGestureListener {
    /**
     * The widget's touch events are given to this detector, and it calls back into this listener.
     */
    public GestureDetector detector;
    public int gestureType;
    private final LuaWidget owner;
    private final Object config;
    private final Object handler;

    public GestureHandler(LuaWidget owner, int type, Object config, Object handler) {
        this.owner = owner;
        this.gestureType = type;
        this.config = config;
        this.handler = handler;
        this.detector = new GestureDetector(KonyMain.getAppContext(), this);
    }

    /** The same recognizer for another widget. */
    public GestureHandler copyFor(ContainerWidget newOwner) {
        // The copy shares the config and script handler but gets a new detector bound to the new
        // owner.
        return new GestureHandler(newOwner, gestureType, config, handler);
    }

    /** The widget view host that the detector is registered with; the recognizer keeps no hold of it. */
    public void attachTo(GestureDetectorHost host) {
    }

    private boolean send(LuaTable info, MotionEvent event) {
        info.setTable("gestureType", (double) gestureType);
        if (event != null) {
            float density = Skin.toPixels(1000) / 1000f;
            info.setTable("gestureX", (double) (event.getX() / density));
            info.setTable("gestureY", (double) (event.getY() / density));
        }
        LuaWidget.postCallback(handler, owner, info);
        return true;
    }

    private int taps() {
        // Without a config table or a taps entry, the recognizer expects one tap. {taps = 2} makes
        // it answer double taps instead.
        Object taps = config instanceof LuaTable ? app.image.StreamUtil.valueOfType(((LuaTable) config).getTable("taps"), 1) : null;
        return taps == null ? 1 : ((Double) taps).intValue();
    }

    @Override
    public boolean onDown(MotionEvent event) {
        // Every down is claimed, so later events of the gesture are not refused at the start.
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        // The short-circuit means send runs only on a match. A two-tap recognizer ignores single
        // tap-ups.
        return gestureType == 1 && taps() == 1 && send(new LuaTable(), event);
    }

    @Override
    public boolean onDoubleTap(MotionEvent event) {
        return gestureType == 1 && taps() == 2 && send(new LuaTable(), event);
    }

    @Override
    public void onLongPress(MotionEvent event) {
        if (gestureType == 3) {
            send(new LuaTable(), event);
        }
    }

    @Override
    public boolean onScroll(MotionEvent start, MotionEvent event, float distanceX, float distanceY) {
        // A pan sends on every scroll step, each time with the current point.
        return gestureType == 4 && send(new LuaTable(), event);
    }

    @Override
    public boolean onFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY) {
        if (gestureType != 2) {
            return false;
        }
        LuaTable info = new LuaTable();
        // The dominant axis decides the direction, and a tie counts as vertical. For example, vx =
        // -800 and vy = 300 gives 1 (left); vx = 200 and vy = 200 gives 4 (down).
        boolean horizontal = Math.abs(velocityX) > Math.abs(velocityY);
        info.setTable("swipeDirection", horizontal ? (velocityX < 0 ? 1.0 : 2.0) : (velocityY < 0 ? 3.0 : 4.0));
        // Swipes carry no point, only the direction.
        return send(info, null);
    }
}
