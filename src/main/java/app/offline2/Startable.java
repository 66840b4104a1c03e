/*
 * Contract for starting the engine from a config, reporting a success flag together with the
 * Virtuoso instance to the given callback.
 */
package app.offline2;

import app.offline.VirtuosoConfig;
import com.briridor.virtuososdk.client.Virtuoso;
import kotlin.jvm.functions.Function2;
import kotlin.Unit;

public interface Startable {

    void start(VirtuosoConfig config, Function2<? super Boolean, ? super Virtuoso, Unit> onSuccess);

}
