package audio.pipeline;

import java.util.ArrayList;
import java.util.List;
import cache.manager.TaskExecutor;
import collection.EmptyList;
import scheduler.DefaultTaskExecutor;

/**
 * A buffered output that is capable of connecting to an {@link AudioInput}
 */
public abstract class AudioOutput<AudioChunkType extends AudioChunk> {
    /** Shared list that is provided when no output data is available */
    public final EmptyList<AudioChunkType> queue = new EmptyList<AudioChunkType>();

    /**
     * The executor that runs the operations of this output
     */
    public final TaskExecutor executor;

    /**
     * Default Constructor
     * 
     * @param executor
     *            the {@link TaskExecutor} to handle operations on
     */
    public AudioOutput(TaskExecutor executor) {
        // A null executor is replaced by a new DefaultTaskExecutor owned by this output.
        this.executor = executor == null ? new DefaultTaskExecutor() : executor;
    }

    /**
     * Provides the {@link TaskExecutor} responsible for mutating the queued data
     * within
     * 
     * @return the {@link TaskExecutor} provided during construction
     */
    public TaskExecutor getExecutor() {
        return executor;
    }

    /**
     * Called when an input has connected to this output
     * 
     * @param input
     *            the input that is now linked to this output's queue
     */
    public abstract void onAttached(AudioInput<AudioChunkType> input);

    /**
     * Same as {@link #onAttached(AudioInput)}, however this method is called
     * when the input is disconnected
     * 
     * @param input
     *            the input that is no longer linked to this output's queue
     */
    public abstract void onDetached(AudioInput<AudioChunkType> input);

    /**
     * Provides the format of the data contained within the output
     * 
     * @return the {@link AudioType} if known or {@code null}
     */
    public abstract AudioType getFormat();

    /**
     * Reads the next chunk of data for the given {@link AudioInput}
     * 
     * @param input
     *            The input that has connected and accepted this output
     * @return the next {@link AudioChunk} if available, null otherwise
     */
    public abstract AudioChunkType read(AudioInput<AudioChunkType> input);

    /**
     * Tests whether more data is available
     * 
     * @return {@code true} if there is data available
     */
    public abstract boolean hasData();

    /**
     * Find the current size of the output
     * 
     * @return an output independent value that represents the quantity of data
     */
    public abstract int size();

    /**
     * Tests whether the input is currently empty
     * 
     * @return {@code true} if empty as returned if {@link #size()} is zero
     * @see #size()
     */
    public boolean isEmpty() {
        // This depends only on size(), not on hasData or countAvailable.
        return size() == 0;
    }

    /**
     * Counts the chunks available to the given input
     * 
     * @param input
     *            the input that reads from this output
     * @return the number of available chunks
     */
    public abstract int countAvailable(AudioInput<AudioChunkType> input);

    /**
     * Add all audio available to the targetList
     * 
     * @param input
     *            the input that reads from this output
     * @param targetList
     *            the list that receives the chunks
     */
    public void drainInto(final AudioInput<AudioChunkType> input, final List<AudioChunkType> targetList) {
        // Reads until read returns null, so a read that never returns null never ends. Chunks are
        // appended without clearing targetList.
        AudioChunkType next;
        do {

            next = read(input);

            if (next != null) {
                targetList.add(next);
            } else
                break;
        } while (true);
    }

    /**
     * When the count is 0, the same shared queue object is returned every time, so callers should
     * not add to it.
     */
    public final List<AudioChunkType> readAll(AudioInput<AudioChunkType> input) {
        int available = countAvailable(input);

        // no data = empty list
        if (available == 0) {
            return queue;
        }

        // data = new list
        List<AudioChunkType> list = new ArrayList<AudioChunkType>(available);
        // The count only sizes the list. drainInto stops at the first null read, so the list can
        // hold more or fewer chunks than the count.
        drainInto(input, list);
        return list;
    }
}
