/*
 * Returns the platform's default WebView user agent. If that lookup throws, it falls back to the
 * http.agent system property.
 */
package app.memory;

import android.content.Context;
import android.webkit.WebSettings;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.jvm.internal.Intrinsics;

public final class UserAgentProvider {
  public final String getUserAgent(Context context) {
    Intrinsics.checkNotNullParameter(context, "context");
    try {
      return WebSettings.getDefaultUserAgent(context);
    } catch (Throwable e) {
      // A failed lookup yields no value, so the system agent is used instead.
      Object result = ResultKt.createFailure(e);
      // createFailure always wraps the error in a Result.Failure, so this branch clears it and the
      // system property becomes the returned value.
      if (result instanceof Result.Failure) {
        result = null;
      }

      String userAgent = (String) result;
      return userAgent == null ? System.getProperty("http.agent") : userAgent;
    }
  }
}
