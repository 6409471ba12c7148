/*
 * Smooths a stream of angle samples with a trimmed mean over a ring buffer: each call stores the
 * sample, then averages the window without one highest and one lowest value.
 */
package hp.jhin.braum;

final class SmoothingFilter {

    private int windowSize = 6;
    /**
     * The ring buffer starts zero-filled, and index marks the slot written last, so early outputs
     * lean toward 0 until the window fills.
     */
    float[] history;
    int index;

    private SmoothingFilter() {
        index = 0;
        windowSize = 5;
        history = new float[windowSize];
    }

    /**
     * Filter with a window of 15 samples.
     */
    SmoothingFilter(char orient) {
        index = 0;
        windowSize = 15;
        history = new float[windowSize];
    }

    /**
     * Filter with a window of 5 samples.
     */
    SmoothingFilter(short orient) {
        this();
    }

    float smooth(float value) {
        float previousValue = history[index];
        // A product below -1 means a large sign change, for example 2 after -1; the whole history
        // is then negated so that old samples share the new sign.
        if (value * previousValue < -1) {
            for (int i = 0; i < history.length; i++) {
                history[i] = -history[i];
            }
        }
        index++;
        if (index > history.length - 1) {
            index = 0;
        }
        history[index] = value;
        float max = -360;
        float min = 360;
        float sum = 0;
        for (float sample : history) {
            max = Math.max(max, sample);
            min = Math.min(min, sample);
            sum += sample;
        }
        // Example with 5 slots of 0 and a value of 10: sum 10, max 10, min 0, so (10 - 10 - 0) / 3
        // = 0, and a single spike is fully rejected.
        return (sum - max - min) / (history.length - 2);
    }

}
