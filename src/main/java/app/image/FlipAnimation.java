package app.image;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * An animation that rotates the view on the Y axis from 0 degrees to a given angle
 * while moving it away in depth.
 */
  public final class FlipAnimation extends Animation {
    private Camera camera;
    private int fromDegrees = 0;
    private int toDegrees;
    private int centerX;
    private int centerY;
    private float depth;

    /**
     * Creates a new 3D rotation on the Y axis. The rotation starts at 0 degrees
     * and ends at the given angle, in degrees. The rotation
     * is performed around the center of the view.
     *
     * @param v The View that will perform this transition.
     * @param fromDegrees Not used; the rotation always starts at 0 degrees.
     * @param degrees End angle in degrees.
     */
    public FlipAnimation(View v, int fromDegrees, int degrees) {
        // The rotation always begins at 0, because fromDegrees stays at its field value.
        toDegrees = degrees;
        if(v != null) {
            // Uses the laid-out size, so a view that has not been laid out yet gives a centre of
            // 0,0.
            centerX = (int) ((v.getWidth() / 2) + 0.5f);
            centerY = (int) ((v.getHeight() / 2) + 0.5f);
            // Depth is set only with a view. Without one it stays 0 and the view turns in place
            // without receding.
            depth = 310;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        // The camera is created here, so transformation relies on initialize having run first.
        camera = new Camera();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void applyTransformation(float interpolatedTime, Transformation t) {
        final float fromDegrees = this.fromDegrees;
        float degrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedTime;

        final float centerX = this.centerX;
        final float centerY = this.centerY;
        final Camera camera = this.camera;

        final Matrix matrix = t.getMatrix();

        camera.save();
        // The view recedes in proportion to progress. For example, at 0.5 it is pushed 155 units
        // along z.
        camera.translate(0.0f, 0.0f, depth * interpolatedTime);
        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        camera.restore();

        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
}
