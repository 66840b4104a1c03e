/*
 * Abstract error event whose fields subclasses supply; only getCode and getFlowId have defaults,
 * returning the fixed strings "code" and "flow_id", which subclasses may override.
 */
package app.error;

public abstract class UrlEvent {
  public abstract String getMessage();

  public abstract int getStatusCode();

  public String getCode() {
    return "code";
  }

  public abstract String getDescription();

  public String getFlowId() {
    return "flow_id";
  }

  public abstract String getTitle();

  public abstract String getDetail();

  public abstract String getType();

  public abstract String getSource();

  public abstract int getRetryCount();

  public abstract String getTraceId();

  public abstract int getRetryAfter();

  public abstract int getPriority();
}
