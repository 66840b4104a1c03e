package audio.pipeline;

import java.util.ArrayList;
import java.util.List;
import cache.manager.TaskExecutor;
import scheduler.DefaultTaskExecutor;
import util.ArgChecker;

/**
 * A buffered input that is capable of connecting to an {@link AudioOutput}
 */
public abstract class AudioInput<AudioChunkType extends AudioChunk> {
    /** The source */
    public AudioOutput<AudioChunkType> source;

    /**
     * The scheduler handler
     */
    public final TaskExecutor executor;

    /**
     * Retrieves the current source of data
     * 
     * @return the {@link AudioOutput source}
     */
    public AudioOutput<AudioChunkType> getSource() {
        return source;
    }

    /**
     * Default Constructor
     * 
     * @param executor
     *            the {@link TaskExecutor} to handle operations on
     */
    public AudioInput(TaskExecutor executor) {
        // A null executor is replaced by a new DefaultTaskExecutor, so each such input gets its
        // own executor.
        this.executor = executor == null ? new DefaultTaskExecutor() : executor;
    }

    /**
     * Disconnect from the previously connected source
     * 
     * @return the {@link AudioOutput} source that was disconnected
     */
    public final AudioOutput<AudioChunkType> disconnect() {
        final List<AudioOutput<AudioChunkType>> out = new ArrayList<AudioOutput<AudioChunkType>>();
        executor.remove(new Runnable() {
            @Override
            public void run() {
                // The field is cleared before the callbacks run, so getSource returns null inside
                // onDetached and onSourceDetached.
                AudioOutput<AudioChunkType> source = AudioInput.this.source;
                AudioInput.this.source = null;
                if (source != null) {
                    // The output is told first, then this input's hook. Null is returned if
                    // nothing was connected.
                    source.onDetached(AudioInput.this);
                    onSourceDetached(source);
                    out.add(source);
                }
            }
        });
        return out.isEmpty() ? null : out.get(0);
    }

    /**
     * Connect a source to this input
     * 
     * @param source
     *            the {@link AudioOutput} source to connect to this input
     */
    public final void connect(final AudioOutput<AudioChunkType> source) {
        // The null check runs before the task is handed to the executor.
        ArgChecker.checkNotNull("source", source);
        executor.remove(new Runnable() {
            @Override
            public void run() {
                AudioType sourceType = source.getFormat();
                // A source with a null or unaccepted format is rejected before the field changes,
                // so the current source stays connected.
                ArgChecker.checkArgument("source", "a supported audio type", sourceType != null && accepts(sourceType));
                AudioOutput<AudioChunkType> oldSource = AudioInput.this.source;
                // The new source is stored before the old one hears onDetached. Replacing a source
                // does not call onSourceDetached; only disconnect does.
                AudioInput.this.source = source;
                if (oldSource != null) {
                    oldSource.onDetached(AudioInput.this);
                }
                source.onAttached(AudioInput.this);
            }
        });
    }

    /**
     * Invoked when the new source becomes available
     * 
     * @param source
     *            the source that is now connected
     */
    public abstract void onSourceAvailable(AudioOutput<AudioChunkType> source);

    /**
     * (Optional) Called when a new input source is connected. The method should
     * determine whether it is capable of processing the new input or not
     * 
     * @param audioSpec
     *            the type that needs verifying
     * @return {@code true} to accept the supplied audio
     */
    public boolean accepts(final AudioType audioSpec) {
        // By default every audio type is accepted.
        return true;
    }

    /**
     * Invoked when an sink is requesting data from this source
     * 
     * @param source
     *            the source that data was requested from (matches this source)
     */
    public abstract void onDataRequested(AudioOutput<AudioChunkType> source);

    /**
     * Invoked when the source is drained
     * 
     * @param source
     *            the source that is drained (matches this source)
     */
    public abstract void onSourceDrained(AudioOutput<AudioChunkType> source);

    /**
     * (Optional) Invoked once the input was disconnected from a source. It is
     * possible for the input to reconnect to a different source, so it's best
     * to remove references to the detached source rather than definitely
     * release it. <br>
     * <i>See referenced method</i> {@link #disconnect()}
     * 
     * @param source
     *            The {@link AudioOutput source} that was disconnected
     */
    public void onSourceDetached(AudioOutput<AudioChunkType> source) {

    }
}
