/*
 * Turns animation progress into a value read from an evenly spaced float table that a subclass
 * supplies, interpolating linearly between neighbouring entries.
 */
package animation;

import android.view.animation.Interpolator;

abstract class FloatArrayInterpolator implements Interpolator {
    private final float[] values;
    private final float step;

    protected FloatArrayInterpolator(float[] values) {
        this.values = values;
        this.step = 1.0f / (values.length - 1);
    }

    @Override
    public float getInterpolation(float input) {
        if (input >= 1.0f) {
            return 1.0f;
        }
        if (input <= 0.0f) {
            return 0.0f;
        }
        // With 5 values (step 0.25) and input 0.6, position is 2 and diff is 0.1, giving values[2]
        // + 0.4 * (values[3] - values[2]); the min keeps position+1 in range.
        int position = Math.min((int) (input * (values.length - 1)),
                values.length - 2);
        float quantized = position * step;
        float diff = input - quantized;
        // linear interpolation between the two neighbouring table values
        return values[position] + (diff / step) * (values[position + 1] - values[position]);
    }
}
