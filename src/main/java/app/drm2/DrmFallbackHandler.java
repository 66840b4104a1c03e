package app.drm2;

import androidx.media3.common.PlaybackException;
import androidx.media3.exoplayer.ExoPlaybackException;
import androidx.media3.exoplayer.drm.DrmSession;

import app.viper.core.ReportListener;

import com.melvato.horizon_player.drm.DrmFallbackException;

import java.util.List;
import java.util.regex.Pattern;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import player.events.PlaybackErrorMessagesKt;

import kotlin.jvm.internal.Intrinsics;
public final class DrmFallbackHandler
{
	public final DrmInfoHolder drmInfoHolder;

	public final ReportListener fallbackReporter;

	public final Pattern newLinePattern;

	/**
	 * Counts handled DRM errors. Only resetErrorCount brings it back to 0.
	 */
	public int playbackErrorCount;

	public boolean fallbackEnabled;

	public DrmFallbackHandler(DrmInfoHolder drmInfoHolder, ReportListener drmFallbackReporter)
	{
		Intrinsics.checkNotNullParameter(drmInfoHolder, "drmInfoHolder");
		Intrinsics.checkNotNullParameter(drmFallbackReporter, "drmFallbackReporter");
		this.drmInfoHolder = drmInfoHolder;
		this.fallbackReporter = drmFallbackReporter;
		this.fallbackEnabled = true;
		// Compiled once and reused to keep only the first line of error messages.
		this.newLinePattern = Pattern.compile("\n");
	}

	/**
	 * Handles a playback error and applies the DRM fallback logic if applicable.
	 *
	 * <p>An error is handled when it is a DRM error (codes 6000 to 6008, except 6005) or is caused
	 * by a {@link DrmSession.DrmSessionException}, while both the initial and the current Widevine
	 * security level are "L1" and fallback is enabled.
	 *
	 * <ul>
	 *   <li>Each handled error increments {@code playbackErrorCount}, is recorded and reported.</li>
	 *   <li>When {@code playbackErrorCount} reaches 2, the current security level is set to "L3".</li>
	 *   <li>Once two errors have been handled, or for any other error, the method returns
	 *       {@code false}.</li>
	 * </ul>
	 *
	 * @param exception The error raised during playback.
	 * @return {@code true} if the error was handled by the fallback mechanism, otherwise {@code
	 *     false}.
	 */
	public final boolean handleExoPlaybackException(PlaybackException exception)
	{
		Intrinsics.checkNotNullParameter(exception, "e");

		int errorCode = exception.errorCode;
		boolean isDrmError = false;
		// Codes 6000 through 6008 inclusive count as DRM errors.
		if (errorCode >= 6000 && errorCode < 6009)
			isDrmError = true;

		if (((isDrmError && errorCode != 6005) || exception.getCause() instanceof
				DrmSession.DrmSessionException)
				&& Intrinsics.areEqual(drmInfoHolder.getInitialWideVineSecurityLevel(), "L1")
				&& Intrinsics.areEqual(drmInfoHolder.getCurrentWideVineSecurityLevel(), "L1")
				&& fallbackEnabled)
		{
			// At most two errors are handled until the next reset. The second one also switches
			// the current level to L3, so later errors fail the L1 check as well.
			if (playbackErrorCount < 2)
			{
				playbackErrorCount++;
				if (playbackErrorCount == 2)
					drmInfoHolder.setCurrentWideVineSecurityLevel("L3");


				// Records the cause when there is one, otherwise the exception itself.
				Throwable cause = exception.getCause();
				if (cause == null)
					cause = exception;

				FirebaseCrashlytics.getInstance().recordException(new DrmFallbackException(cause));
				// The level is read after the switch, so the second handled error reports L3.
				fallbackReporter.onReport(exception.errorCode, describeError(exception),
						drmInfoHolder.getCurrentWideVineSecurityLevel());

				StringBuilder logBuilder = new StringBuilder();
				logBuilder.append("DrmSessionExceptionHandler.handleExoPlaybackException(then) called ").append("playbackErrorCount: ").append(playbackErrorCount).append(" currentLevel: ").append(drmInfoHolder.getCurrentWideVineSecurityLevel()).append(" initLevel: ").append(drmInfoHolder.getInitialWideVineSecurityLevel()).append(" with: e = [").append(exception.getCause()).append(']');
				return true;
			}
		}

		StringBuilder logBuilder = new StringBuilder();
		logBuilder.append("DrmSessionExceptionHandler.handleExoPlaybackException(else) called ").append("playbackErrorCount: ").append(playbackErrorCount).append(" currentLevel: ").append(drmInfoHolder.getCurrentWideVineSecurityLevel()).append(" initLevel: ").append(drmInfoHolder.getInitialWideVineSecurityLevel()).append(" with: e = [").append(exception.getCause()).append(']');
		return false;
	}

	/**
	 * Allows two more errors to be handled, but does not restore the current level.
	 */
	public final void resetErrorCount()
	{
		playbackErrorCount = 0;
	}

	public final void setFallbackEnabled(boolean enabled)
	{
		this.fallbackEnabled = enabled;
	}

	public final String describeError(PlaybackException exception)
	{
		ExoPlaybackException exoException;
		boolean isExoException;
		isExoException = exception instanceof ExoPlaybackException;
		exoException = (ExoPlaybackException)(isExoException ? (ExoPlaybackException)exception : null);
		if (exoException != null)
		{
			String errorCodeName = ((ExoPlaybackException)exception).getErrorCodeName();
			String message = extractErrorMessage(exoException);
			String description;
			// Concatenation turns a null code name or message into the text "null".
			description = errorCodeName + " " + message;
			if (description != null)
				return description;
		}
		String errorCodeName = exception.getErrorCodeName();
		Intrinsics.checkNotNullExpressionValue(errorCodeName, "getErrorCodeName(...)");
		return errorCodeName;
	}

	public final String extractErrorMessage(ExoPlaybackException exception)
	{
		Object result;
		try
		{
			String message;
			message = PlaybackErrorMessagesKt.errorMessage(exception);
			String firstLine = null;
			if (message != null)
			{
				Pattern pattern = newLinePattern;
				Intrinsics.checkNotNullExpressionValue(pattern, "newLineRegex");
				// Splits into at most two parts, and element 0 is the text before the first
				// newline. For example, "a\nb\nc" gives "a".
				List lines = kotlin.text.StringsKt.split(message, pattern, 0);
				if (lines != null)
					firstLine = (String)lines.get(0);
			}
			result = firstLine;
		}
		catch (Throwable e)
		{
			result = e;
		}
		// If the split fails, the whole message is used. With no message at all, the result is an
		// empty string.
		String fallback = PlaybackErrorMessagesKt.errorMessage(exception);
		String text = (String)(result instanceof Throwable ? fallback : result);
		return text != null ? text : "";
	}
}
