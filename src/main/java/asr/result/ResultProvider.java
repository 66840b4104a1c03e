/*
 * Exposes one accessor returning a parsed result as a track group.
 */
package asr.result;

import media.track.TrackGroup;

public interface ResultProvider {
	TrackGroup getResult();
}
