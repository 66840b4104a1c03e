package volume;

import ui.EngineListener;

/**
 * A volume listener that can be handed to a VolumeObserver.
 */
public interface VolumeChangeListener extends EngineListener {
}
