package asr.result;

import java.io.IOException;

import media.track.TrackGroup;

/**
 * Raw recognition data that is parsed once, then queried for its result or error.
 */
public interface ParsableResult {
	/**
	 * Parse the raw result data to the target recognition result
	 */
	void parse() throws IOException;
	
	/**
	 * Returns true if the result is parsed and contains a result
	 */
	boolean hasResult();
	
	/**
	 * Returns the parsed result
	 * @return The recognition result
	 */
	TrackGroup getResult();
	
	/**
	 * Returns the error message if the parsed result is an error
	 */
	String getError();
}
