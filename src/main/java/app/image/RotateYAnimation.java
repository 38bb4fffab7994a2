package app.image;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import com.solvavo.android.KonyMain;

public final class RotateYAnimation extends Animation implements InterpolatedAnimation {
    public static int sharedCounter;
    public static int AXIS_Y = 1;
    private static int AXIS_Z = 2;

    private Interpolator compatInterpolator;
    private Interpolator mInterpolator;
    private int direction = AXIS_Y;
    /**
     * -1 in both pivots selects rotation about centerX/centerY. No constructor sets another value.
     */
    private int pivotX = -1;
    private int pivotY = -1;
    private int fromDegrees;
    private int toDegrees;
    private int centerX;
    private int centerY;

    /**
     * Creates a new 3D rotation on the Y axis. The rotation is defined by its
     * start angle and its end angle. Both angles are in degrees. The rotation
     * is performed around the center of the screen.
     *
     */
    public RotateYAnimation(int fromDegrees, int toDegrees) {
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        // With no activity the centre stays at 0,0, so the rotation turns about the top-left
        // corner.
        KonyMain activity = KonyMain.getActivityContext();
        if (activity != null) {
            centerX      = activity.getScreenWidth() / 2;
            centerY      = activity.getScreenHeight() / 2;
        }
    }

    /**
     * Creates a new 3D rotation on the Y axis. The rotation is defined by its
     * start angle and its end angle. Both angles are in degrees. The rotation
     * is performed around the center of the view.
     *
     */
    public RotateYAnimation(View v, int fromDegrees, int toDegrees) {
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        if(v != null) {
            // Halving is done in integers first, so a measured width of 101 gives 50.
            centerX = (int) ((v.getMeasuredWidth() / 2) + 0.5f);
            centerY = (int) ((v.getMeasuredHeight() / 2) + 0.5f);
        }

    }

    /**
     * Creates a new 3D rotation on the given axis (0 = X, 1 = Y, 2 = Z) around the center of the view.
     * The rotation is defined by its start angle and its end angle.
     * Both angles are in degrees. The pivot arguments are not used.
     *
     */
    public RotateYAnimation(View v, int fromDegrees, int toDegrees, int pivotX, int pivotY, int axis) {
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        if(v != null) {
            centerX = (int) ((v.getMeasuredWidth() / 2) + 0.5f);
            centerY = (int) ((v.getMeasuredHeight() / 2) + 0.5f);
        }
        // Only 0 (X), AXIS_Y and AXIS_Z rotate. Any other value leaves the camera unrotated, and
        // the two translations then cancel out.
        direction = axis;
        this.pivotX = -1;
        this.pivotY = -1;
    }


    @Override
    protected final void applyTransformation(float interpolatedTime, Transformation t) {
        final float fromDegrees = this.fromDegrees;
        // Linear between the two angles in interpolated time. For example, 0 to 90 at 0.5 gives 45
        // degrees.
        float degrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedTime;
        Camera camera = new Camera();
        Matrix matrix = t.getMatrix();

        // save/restore keeps the rotation confined to this frame's matrix.
        camera.save();
        if (direction == AXIS_Y) {
            camera.rotateY(degrees);
        } else if (direction == 0) {
            camera.rotateX(degrees);
        } else if (direction == AXIS_Z) {
            camera.rotateZ(degrees);
        }
        camera.getMatrix(matrix);
        camera.restore();

        if (pivotX == -1 && pivotY == -1) {
            // Moves the pivot to the origin before the rotation and back after it, so the view
            // turns about that point instead of its corner.
            matrix.preTranslate(-centerX, -centerY);
            matrix.postTranslate(centerX, centerY);
        } else {
            matrix.preTranslate(-pivotX, -pivotY);
            matrix.postTranslate(pivotX, pivotY);
        }
    }

    @Override
    public final Interpolator getTimingInterpolator() {
        return mInterpolator;
    }

    @Override
    public final Interpolator getCompatInterpolator() {
        return compatInterpolator;
    }

    /**
     * Stores the opposite-style partner interpolator as the compat one: accelerate and decelerate
     * swap, linear and custom-linear swap, and accelerate-decelerate maps to SmoothInterpolator.
     * Null or any other type gets CustomLinearInterpolator.
     */
    public final void setTimingInterpolator(Interpolator i) {
        mInterpolator = i;

        if (mInterpolator instanceof LinearInterpolator) {
            compatInterpolator = new CustomLinearInterpolator();
        } else if (mInterpolator instanceof AccelerateInterpolator) {
            compatInterpolator = new DecelerateInterpolator();
        } else if (mInterpolator instanceof DecelerateInterpolator) {
            compatInterpolator = new AccelerateInterpolator();
        } else if (mInterpolator instanceof CustomLinearInterpolator) {
            compatInterpolator = new LinearInterpolator();
        }  else if (mInterpolator instanceof AccelerateDecelerateInterpolator) {
            compatInterpolator = new SmoothInterpolator();
        } else {
            compatInterpolator = new CustomLinearInterpolator();
        }
    }

    @Override
    public final long getDelay() {
        return getStartOffset();
    }

    @Override
    public final void resetDelay(long delay) {
        // Always clears the start offset to 0, whatever delay is passed.
        setStartOffset(0);
    }

    @Override
    public final Animation getAnimation() {
        return this;
    }
}
