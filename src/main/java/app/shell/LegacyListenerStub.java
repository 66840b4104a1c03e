package app.shell;

import listeners.CastConfig;
import listeners.CommunicationListener;
import listeners.ConnectionListener;
import listeners.ControlListener;

/**
 * Base stub that implements all of the listener interfaces.
 */
@Deprecated
public class LegacyListenerStub implements CommunicationListener, ConnectionListener, ControlListener, CastConfig
{
}
