package app.perf;

/**
 * Constant values used by the perf library.
 */
public final class PerfConstants {
  public static final String SDK_VERSION = "20.4.0";

  public static final String TRACE_PREFIX = "FIREPERF";

  /**
   * Off by default. The value is boxed, so callers that unbox it get false.
   */
  public static final Boolean PERF_ENABLED_DEFAULT = false;
}
