package ui;

public class VolumeRatio {

    /**
     * calculates volume ratio based on maximum volume and current volume
     * handles incorrect input params like negative or 0 values
     *
     * @param volume    current volume
     * @param maxVolume maximum volume
     * @return value between 0.0 and 1.0
     */
    public float ratio(int volume, int maxVolume) {
        // Zero or negative input on either side returns 0, which also keeps the division below
        // from ever dividing by zero.
        if (maxVolume <= 0 || volume <= 0) {
            return 0.f;
        }

        float result = ((float) volume) / maxVolume;

        // Clamps to 1 when volume exceeds max, e.g. 12 of 10 gives 1.0 rather than 1.2.
        return result > 1.f ? 1.f : result;
    }

}
