/*
 * Immutable set of download tuning values: thread counts, timeouts, buffer sizes, segment and
 * writer limits, and chunk size. A shared default is built once at class load from the device's
 * processor count. Callers read values through public fields or getters. clampDownloadThreads
 * narrows the thread count against a settings object at the time of use.
 */
package app.pelvara.download;

import com.briridor.virtuososdk.client.ISettings;

public final class DownloadProfile {

    /**
     * Built once when the class initialises, so it reflects the processor count seen at that
     * moment; getDefaultProfile returns this same instance.
     */
    public static final DownloadProfile DEFAULT_PROFILE = createDefaultProfile();
    public final int maxPercent;
    public final String profileName;
    public final int targetApi;
    public final boolean targetsLowRam;
    public final int downloadThreads;
    public final int updateThreads;
    public final int processorCount;
    public final int connectionReadTimeout;
    public final int socketTimeout;
    public final int maxSegmentsPerThread;
    public final int inputBufferSize;
    public final int memoryBufferSize;
    public final int numFileWriters;
    public final long chunkSize;
    public final int maxPreparedThreads;

    public DownloadProfile(String profileName, int targetApi, int downloadThreads,
                           int updateThreads, int processorCount, int maxPreparedThreads,
                           long chunkSize) {
        // Fills the remaining values with fixed defaults: not low-RAM, read timeout 60000, socket
        // timeout 30000, 10 segments per thread, 16384 input buffer, 2097152 memory buffer and 4
        // file writers.
        this(profileName, targetApi, false, downloadThreads, updateThreads,
                processorCount, maxPreparedThreads, 60000, 30000,
                10, 16384, 2097152, 4, chunkSize);
    }

    public DownloadProfile(String profileName, int targetApi, boolean targetsLowRam,
                           int downloadThreads, int updateThreads, int processorCount,
                           int maxPreparedThreads, int connectionReadTimeout, int socketTimeout,
                           int maxSegmentsPerThread, int inputBufferSize, int memoryBufferSize,
                           int numFileWriters, long chunkSize) {
        // Fixed at 100 whatever the constructor arguments are.
        this.maxPercent = 100;
        this.profileName = profileName;
        this.targetApi = targetApi;
        this.targetsLowRam = targetsLowRam;
        this.downloadThreads = downloadThreads;
        this.updateThreads = updateThreads;
        this.processorCount = processorCount;
        this.connectionReadTimeout = connectionReadTimeout;
        this.socketTimeout = socketTimeout;
        this.maxSegmentsPerThread = maxSegmentsPerThread;
        this.inputBufferSize = inputBufferSize;
        this.memoryBufferSize = memoryBufferSize;
        this.numFileWriters = numFileWriters;
        this.chunkSize = chunkSize;
        this.maxPreparedThreads = maxPreparedThreads;
    }

    public static DownloadProfile getDefaultProfile() {
        return DEFAULT_PROFILE;
    }

    public static DownloadProfile createDefaultProfile() {
        // Example with 8 processors: download threads 8 - 2 = 6, doubled to 12; update threads 8 /
        // 2 = 4; prepared threads 12 * 4 = 48.
        final int processorCount = Runtime.getRuntime().availableProcessors();
        int downloadThreads = processorCount - 2;
        // The floor of 2 is applied before doubling, so the smallest result is 4 download threads;
        // with 2 processors, 0 becomes 2 and then 4.
        if (downloadThreads < 2) {
            downloadThreads = 2;
        }

        downloadThreads *= 2;

        int updateThreads = processorCount / 2;
        // Integer division followed by a floor of 3, so any device with fewer than 8 processors
        // gets 3 update threads.
        if (updateThreads < 3) {
            updateThreads = 3;
        }

        int maxPreparedThreads = downloadThreads * 4;
        long chunkSize = 3145728;  // 3 MB
        return new DownloadProfile("Default Profile For API 23+",
                23, downloadThreads, updateThreads, processorCount,
                maxPreparedThreads, chunkSize);
    }

    /**
     * Get the size of the input buffer.
     */
    public int getInputBufferSize() {
        return this.inputBufferSize;
    }

    /**
     * Get the timeout on connection read.
     */
    public int getConnectionReadTimeout() {
        return this.connectionReadTimeout;
    }

    /**
     * Percent increment to update if progress update configured.
     */
    public int getMaxPercent() {
        // Returns the literal 100 rather than the field; both hold the same value because the
        // constructor always sets maxPercent to 100.
        return 100;
    }

    /**
     * Get the number of download threads to use, limited by what has been configured
     * in the settings object when that value is positive.
     */
    public int clampDownloadThreads(ISettings settings) {
        // The settings' priority value acts as the cap: a positive value lower than this profile's
        // thread count replaces it, while zero, negative or larger values keep the profile count.
        // Example: with a profile of 12, priority 5 gives 5, and priority 0 or 20 gives 12.
        int allocated = settings.getPriority();

        int target = this.downloadThreads;
        if (allocated > 0) {
            if (allocated < this.downloadThreads) {
                target = allocated;
            }
        }
        return target;
    }

    /**
     * Get the maximum number of prepared threads.
     */
    public int getMaxPreparedThreads() {
        return this.maxPreparedThreads;
    }

    /**
     * Get the number of update threads.
     */
    public int getUpdateThreads() {
        return this.updateThreads;
    }

    /**
     * The timeout to apply to socket operations.
     */
    public int getSocketTimeout() {
        return this.socketTimeout;
    }

    @Override
    public String toString() {
        // Labels use their own names, for example mMaxPreparedThread for maxPreparedThreads, and
        // maxPercent and processorCount are not printed.
        return "Spec{mName=" + this.profileName + ", mTargetApi=" + this.targetApi + ", mTargetsLowRam="
                + this.targetsLowRam + ", downloadThreads=" + this.downloadThreads + ", updateThreads="
                + this.updateThreads + ", mMaxPreparedThread=" + this.maxPreparedThreads
                + ", mConnectionReadTimeout=" + this.connectionReadTimeout + ", mSocketTimeout="
                + this.socketTimeout + ", mMaxSegmentsPerThread=" + this.maxSegmentsPerThread
                + ", mInputBufferSize=" + this.inputBufferSize + ", mMemoryBufferSize="
                + this.memoryBufferSize + ", mNumFileWriters=" + this.numFileWriters + ", mChunkSize="
                + this.chunkSize + "}";
    }
}
