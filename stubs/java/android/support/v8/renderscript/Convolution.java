/*
 * forEach here finishes every cell before it returns, while the support library queues the kernel
 * on its context; destroy frees nothing here.
 */
package android.support.v8.renderscript;

/**
 * Part of the support RenderScript stand-in: the convolution that both intrinsics run, in Java.
 * Each of the four channels of a cell is the weighted sum of the size x size cells around it
 * (row-major coefficients; cells past an edge repeat the edge), rounded and kept in 0..255.
 */
abstract class Convolution {
    private final int size;
    private float[] coefficients;
    private Allocation input;

    Convolution(int size) {
        this.size = size;
    }

    public void setCoefficients(float[] coefficients) {
        this.coefficients = coefficients.clone();
    }

    public void setInput(Allocation input) {
        this.input = input;
    }

    public void forEach(Allocation output) {
        int width = input.type.width;
        int height = input.type.height;
        int radius = size / 2;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                for (int channel = 0; channel < 4; channel++) {
                    float sum = 0;
                    for (int ky = 0; ky < size; ky++) {
                        int row = Math.min(height - 1, Math.max(0, y + ky - radius));
                        for (int kx = 0; kx < size; kx++) {
                            int column = Math.min(width - 1, Math.max(0, x + kx - radius));
                            sum += coefficients[ky * size + kx] * (input.cells[(row * width + column) * 4 + channel] & 0xFF);
                        }
                    }
                    output.cells[(y * width + x) * 4 + channel] = (byte) Math.min(255, Math.max(0, Math.round(sum)));
                }
            }
        }
    }

    public void destroy() {
    }
}
