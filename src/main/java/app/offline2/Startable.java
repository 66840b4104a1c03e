package app.offline2;

import app.offline.VirtuosoConfig;
import com.briridor.virtuososdk.client.Virtuoso;

public interface Startable {

    /**
     * onSuccess is called with a Boolean outcome and the Virtuoso instance.
     */
    void start(VirtuosoConfig config, pu.p_2<? super Boolean, ? super Virtuoso, cu.q_2> onSuccess);

}
