package engine;

import android.os.Bundle;

import com.briridor.virtuososdk.client.IAsset;

/**
 * Hears the asset events of the download engine (the action of the event, its extras and the
 * asset it concerns). The download service implements it and passes it to the engine through
 * ServiceHelper.setBackplaneObserver.
 */
public interface EngineEventListener {

    void onAssetEvent(String action, Bundle extras, IAsset file);
}
