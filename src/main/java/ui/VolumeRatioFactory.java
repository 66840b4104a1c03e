/*
 * Returns a new VolumeRatio on each create call.
 */
package ui;

public class VolumeRatioFactory {

    public VolumeRatio create() {
        return new VolumeRatio();
    }

}
