/*
 * Turns MotionEvents into scroll distances and two small state machines, one vertical (states 0 to
 * 3) and one horizontal (states 4 to 7), and reports every change to a ScrollStateListener.
 * onTouchDown must see the down event first; it records the starting Y and resets both machines.
 * onTouchEvent then handles move and up. On a move, the listener's pointer count picks the path: 0
 * drives the vertical machine, and any other count may drive the horizontal one. A threshold on
 * each axis decides when state 1 becomes 2 or 5 becomes 6, and a release from 2 or 6 passes
 * through 3 or 7.
 */
package app.image;

import android.view.MotionEvent;

public final class TouchGestureTracker {
    private int action = 4;
    /**
     * Y that move distances are measured from. It is set on down and on the first move of a drag
     * and is not advanced after that, so each distance is cumulative from the anchor.
     */
    private float lastY = 0.0f;
    private ScrollStateListener listener;
    private boolean horizontalActive = false;
    /**
     * Vertical state starts at 0, becomes 1 on the first move and 2 while the offset exceeds
     * verticalThreshold, and becomes 3 on release from 2.
     */
    private int verticalState = 0;
    /**
     * Horizontal state follows the same pattern with 4 to 7, compared against horizontalDelta
     * instead of the listener's offset.
     */
    private int horizontalState = 4;
    private int verticalThreshold = 0;
    private int horizontalThreshold = 0;
    private boolean verticalActive = false;
    /**
     * Latest horizontal distance from lastY; it is also reset to 0 when state 6 drops back to 5.
     */
    private int horizontalDelta = 0;
    /**
     * True once lastY has been re-anchored for the current vertical drag, so only the first move
     * reports 0.
     */
    private Boolean verticalStarted = Boolean.valueOf(false);
    private Boolean horizontalStarted = Boolean.valueOf(false);

    public TouchGestureTracker(ScrollStateListener scrollStateListener) {
        this.listener = scrollStateListener;
    }

    /**
     * Setting 0 also resets the listener's vertical state. This setter fires no
     * onVerticalStateChanged; callers in this class send it right after.
     */
    public final void setVerticalState(int state) {
        this.verticalState = state;
        if (this.verticalState == 0) {
            this.listener.resetVerticalState();
        }
    }

    /**
     * Setting 4 also resets the listener's horizontal state, mirroring setVerticalState.
     */
    public final void setHorizontalState(int state) {
        this.horizontalState = state;
        if (this.horizontalState == 4) {
            this.listener.resetHorizontalState();
        }
    }

    public final void setVerticalThreshold(int threshold) {
        this.verticalThreshold = threshold;
    }

    public final void setHorizontalThreshold(int threshold) {
        this.horizontalThreshold = threshold;
    }

    /**
     * Only ACTION_DOWN (0) is handled. It anchors lastY and returns both machines to 0 and 4
     * without any state-change callback.
     */
    public final void onTouchDown(MotionEvent motionEvent) {
        this.action = motionEvent.getAction();
        switch (this.action) {
            case 0:
                this.lastY = motionEvent.getY();
                this.verticalStarted = Boolean.valueOf(false);
                this.horizontalDelta = 0;
                this.verticalState = 0;
                this.horizontalState = 4;
                this.listener.resetVerticalState();
                this.listener.resetHorizontalState();
                return;
            default:
                return;
        }
    }

    public final void onTouchEvent(MotionEvent motionEvent) {
        this.action = motionEvent.getAction();
        switch (this.action) {
            case 0:
                return;
            // ACTION_UP: with no pointers counted, the vertical machine finishes; otherwise the
            // horizontal one does. The per-drag anchors are then cleared.
            case 1:
                if (this.listener.getPointerCount() == 0) {
                    // A release from 2 passes through 3, so the listener sees state 3 and
                    // onVerticalRelease before its reset; a release from 1 only resets.
                    // verticalState itself stays at 3 or 1 until the next onTouchDown.
                    if (this.verticalState == 2) {
                        setVerticalState(3);
                        this.listener.onVerticalStateChanged(3);
                        this.listener.onVerticalRelease();
                        this.listener.resetVerticalState();
                    } else if (this.verticalState == 1) {
                        this.listener.resetVerticalState();
                    }
                    if (this.listener.canScrollVertically()) {
                        this.listener.onVerticalEnd();
                    }
                } else if (!this.listener.canScrollHorizontally()) {
                    this.verticalState = 0;
                    this.horizontalState = 4;
                    this.listener.resetVerticalState();
                    this.listener.resetHorizontalState();
                } else if (this.horizontalState == 6) {
                    setHorizontalState(7);
                    this.listener.onHorizontalStateChanged(7);
                    this.listener.onHorizontalRelease();
                    this.listener.resetHorizontalState();
                    this.listener.onHorizontalEnd();
                } else if (this.horizontalState == 5) {
                    this.listener.resetHorizontalState();
                    this.listener.onHorizontalEnd();
                } else {
                    this.listener.onHorizontalEnd();
                }
                // Clearing the started flags makes the next drag re-anchor lastY on its first
                // move.
                this.verticalStarted = Boolean.valueOf(false);
                this.horizontalStarted = Boolean.valueOf(false);
                this.horizontalDelta = 0;
                this.lastY = 0.0f;
                return;
            case 2:
                float y = motionEvent.getY();
                // Positive when the finger moved up from lastY: lastY 300 and y 250 give 50. The
                // cast truncates toward zero.
                int distance = (int) (this.lastY - y);
                switch (this.listener.getPointerCount()) {
                    case 0:
                        // The first move of a vertical drag re-anchors at the current Y and
                        // reports distance 0.
                        if (!this.verticalStarted.booleanValue()) {
                            this.lastY = y;
                            this.verticalStarted = Boolean.valueOf(true);
                            distance = 0;
                        }
                        this.listener.onVerticalScroll(distance);
                        int scrollOffset = this.listener.getScrollOffset();
                        // One step per move: 0 goes to 1 regardless of offset, 1 goes to 2 once
                        // the offset exceeds verticalThreshold, and 2 goes back to 1 once it drops
                        // below. An offset equal to the threshold changes nothing. With threshold
                        // 100, offsets 0, 120, 100 and 90 give states 1, 2, 2, 1.
                        if (this.verticalState == 0) {
                            setVerticalState(1);
                            this.listener.onVerticalStateChanged(1);
                            return;
                        } else if (this.verticalState == 1 && scrollOffset > this.verticalThreshold) {
                            setVerticalState(2);
                            this.listener.onVerticalStateChanged(2);
                            return;
                        } else if (this.verticalState == 2 && scrollOffset < this.verticalThreshold) {
                            setVerticalState(1);
                            this.listener.onVerticalStateChanged(1);
                            return;
                        } else {
                            return;
                        }
                    case 1:
                        // One pointer clears the vertical anchor flag, so a return to zero
                        // pointers re-anchors, and then falls through to horizontal handling;
                        // other counts above 1 fall through without clearing it.
                        this.verticalStarted = Boolean.valueOf(false);
                        break;
                }
                // Horizontal distance also comes from the Y coordinates, re-anchored on the first
                // horizontal move.
                if (this.listener.canScrollHorizontally()) {
                    if (!this.horizontalStarted.booleanValue()) {
                        this.lastY = y;
                        this.horizontalStarted = Boolean.valueOf(true);
                        distance = 0;
                    }
                    this.horizontalDelta = distance;
                    this.listener.onHorizontalScroll(this.horizontalDelta);
                    // Same stepping as vertical but on horizontalDelta: 4 to 5 first, 5 to 6 above
                    // horizontalThreshold, and 6 back to 5 below it, which also zeroes
                    // horizontalDelta.
                    if (this.horizontalState == 4) {
                        setHorizontalState(5);
                        this.listener.onHorizontalStateChanged(5);
                        return;
                    } else if (this.horizontalState == 5 && this.horizontalDelta > this.horizontalThreshold) {
                        setHorizontalState(6);
                        this.listener.onHorizontalStateChanged(6);
                        return;
                    } else if (this.horizontalState != 6 || this.horizontalDelta >= this.horizontalThreshold) {
                        return;
                    } else {
                        setHorizontalState(5);
                        this.listener.onHorizontalStateChanged(5);
                        this.horizontalDelta = 0;
                        return;
                    }
                } else {
                    // Without horizontal scrolling the anchor flag is cleared, so a later
                    // horizontal drag starts from distance 0.
                    this.horizontalStarted = Boolean.valueOf(false);
                    return;
                }
            default:
                return;
        }
    }
}
