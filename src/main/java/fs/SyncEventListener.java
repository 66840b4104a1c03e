package fs;

import com.briridor.virtuososdk.client.builders.AssetParams;
import com.briridor.virtuososdk.internal.interfaces.IEngVSegmentedFile;

/**
 * Starts the parsing of a newly created segmented asset in the parser service, implemented by
 * ParserObserverClient: the observers of the params hear the parse result.
 */
public interface SyncEventListener {

    /** Registers the observers of the params for the file and has the parser service parse it. */
    void startParsing(IEngVSegmentedFile parserFile, AssetParams params);
}
