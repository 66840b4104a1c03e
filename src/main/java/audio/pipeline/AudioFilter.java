package audio.pipeline;

import java.util.ArrayList;
import java.util.List;
import cache.manager.TaskExecutor;
import util.ArgChecker;

/**
 * A pipeline unit that can be combined into a chain
 * 
 * @param <InputType>
 *            the type consumed by this pipe
 * @param <OutputType>
 *            the type supplied by this pipe
 */
public abstract class AudioFilter<InputType extends AudioChunk, OutputType extends AudioChunk> extends AudioOutput<OutputType> {

    /**
     * the source pipe
     */
    public final AudioInput<InputType> input;

    /**
     * The connected state
     */
    public boolean connected;

    /**
     * Default Constructor
     * 
     * @param executor
     *            the {@link TaskExecutor} to handle operations on
     */
    public AudioFilter(TaskExecutor executor) {
        super(executor);
        // The filter's own input forwards every callback to the filter's abstract hooks, so
        // subclasses only implement onInput*.
        input = new AudioInput<InputType>(executor) {
            @Override
            public void onSourceAvailable(AudioOutput<InputType> source) {
                AudioFilter.this.onInputConnected(source, this);
            }

            @Override
            public boolean accepts(AudioType audioSpec) {
                return AudioFilter.this.acceptsType(audioSpec);
            }

            @Override
            public void onDataRequested(AudioOutput<InputType> source) {
                AudioFilter.this.onInputRequested(source, this);
            }

            @Override
            public void onSourceDrained(AudioOutput<InputType> source) {
                AudioFilter.this.onInputDrained(source, this);
            }
        };
    }

    /**
     * Disconnect from the previously connected source
     * 
     * @return the {@link AudioOutput} pipe that was disconnected
     */
    public AudioOutput<InputType> poll() {
        final List<AudioOutput<InputType>> out = new ArrayList<AudioOutput<InputType>>();
        // The task fills out. Null is returned when no source was connected, or when the task has
        // not added one by the time remove returns.
        executor.remove(new Runnable() {
            @Override
            public void run() {
                AudioOutput<InputType> source = input.getSource();
                if (source != null) {
                    // hasData is read before disconnecting, so the drained callback fires only if
                    // the source still held data when it was detached.
                    boolean notify = source.hasData();
                    input.disconnect();
                    if (notify) {
                        input.onSourceDrained(source);
                    }
                    // Clearing the flag is what allows a later connect to pass its checkState.
                    connected = false;
                    out.add(source);
                }
            }
        });
        return out.isEmpty() ? null : out.get(0);
    }

    /**
     * Connect a source pipe to this pipe
     * 
     * @param input
     *            an input before <i>this</i> input to become a link in the
     *            chain after <i>this</i>
     */
    public void connect(final AudioOutput<InputType> input) {
        executor.remove(new Runnable() {
            @Override
            public void run() {
                // A second connect without a poll in between fails here.
                ArgChecker.checkState(this, !connected, "Source was already connected to this pipe");
                connected = true;
                // The qualified name is needed because the parameter named input shadows the
                // field.
                try {
                    AudioFilter.this.input.connect(input);
                } catch (RuntimeException e) {
                    connected = false;
                    throw e;
                }
            }
        });
    }

    /**
     * Invoked when the new source becomes available
     * 
     * @param source
     *            the source that is now connected
     * @param sourceInput
     *            the input that is accepting the new source
     */
    public abstract void onInputConnected(AudioOutput<InputType> source, AudioInput<InputType> sourceInput);

    /**
     * Called when a new input source is connected. The method should determine
     * whether it is capable of processing the new input or not
     * 
     * @param audioSpec
     *            the type that needs verifying
     * @return {@code true} to accept the supplied audio
     * @see AudioInput#accepts(AudioType)
     */
    public boolean acceptsType(AudioType audioSpec) {
        // By default every type is accepted; override to reject formats at connect time.
        return true;
    }

    /**
     * @return the input source
     */
    public final AudioOutput<InputType> getSource() {
        return input.getSource();
    }

    /**
     * Invoked when an sink is requesting data from this source
     * 
     * @param source
     *            the source that data was requested from (matches this source)
     * @param sourceInput
     *            the input that is the sink to push data into
     */
    public abstract void onInputRequested(AudioOutput<InputType> source, AudioInput<InputType> sourceInput);

    /**
     * Invoked when the connected source is drained
     * 
     * @param source
     *            the source that is drained (matches this source)
     * @param sourceInput
     *            the input that is the sink disconnected from the drained
     *            source
     */
    public abstract void onInputDrained(AudioOutput<InputType> source, AudioInput<InputType> sourceInput);

    /**
     * Never connected counts as ready. Connected but with the source gone is not ready. Otherwise
     * readiness follows the source's hasData.
     */
    public final boolean isReady() {
        if (!connected) {
            return true;
        }
        AudioOutput<InputType> source = input.getSource();
        if (source == null) {
            return false;
        }
        return source.hasData();
    }

    /**
     * With no source, these readers return 0, null or AudioType.UNKNOWN instead of throwing.
     */
    public final int availableCount() {
        AudioOutput<InputType> source = input.getSource();
        if (source == null) {
            return 0;
        }
        return source.countAvailable(input);
    }

    public final InputType readChunk() {
        AudioOutput<InputType> source = input.getSource();
        if (source == null) {
            return null;
        }
        return source.read(input);
    }

    public final AudioType currentFormat() {
        AudioOutput<InputType> source = input.getSource();
        if (source == null) {
            return AudioType.UNKNOWN;
        }
        return source.getFormat();
    }
}
