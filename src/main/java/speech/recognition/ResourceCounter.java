/*
 * Lazily created singleton counter; release decrements it and, when keepAlive is true, frees
 * everything through ResourceManager once it reaches zero.
 */
package speech.recognition;

import resources.ResourceManager;

public class ResourceCounter {

    /**
     * The Singleton instance
     */
    public static ResourceCounter instance;

    /**
     * Retrieve the singleton ResourceCounter instance
     */
    public static ResourceCounter getInstance() {
        if (instance == null) {
            instance = new ResourceCounter();
        }
        return instance;
    }

    public int activeCount;

    public boolean keepAlive;

    public ResourceCounter() {
        activeCount = 0;
    }

    public void release() {
        int count = --activeCount;
        // With activeCount 1 and keepAlive true, release drops it to 0 and calls releaseAll.
        if (keepAlive && count == 0) {
            ResourceManager.getInstance().releaseAll();
        }
    }
}
