/*
 * Declares what a player host offers its callers: loading a URL, sending named events and data,
 * reading configuration, session and navigator objects, reading a state code and finishing.
 */
package app.host;

public interface PlayerCallbacks {
  void loadUrl(String url);
  void sendEvent(String name, String data);
  void sendData(String name, String data);
  flow.FlowConfig getConfig();
  session.FlowSession getTimer();
  flow.FlowNavigator getListener();
  void finish();
  int getState();
}
