package app.analytics;

import app.conviva.ConvivaReporter;
import app.conviva2.ConvivaCustomInfo;
import app.conviva2.ConvivaDeviceInfo;
import app.conviva2.ConvivaPlaybackEvent;
import app.conviva2.ConvivaSettingsInfo;
import app.parsing.ResponseParser;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import kotlin.jvm.internal.Intrinsics;
/**
 * Core plugin class responsible for handling Analytics-related method calls
 * from a Flutter context and delegating tracking events to the underlying analytics system.
 *
 * <h2>Overview</h2>
 * This class serves as the bridge between Flutter platform messaging and the
 * native analytics tracker, using the Conviva integration to deliver session,
 * playback, and device metadata.
 *
 * <h2>Responsibilities</h2>
 * <ul>
 *     <li>Initialize and manage the underlying analytics tracker.</li>
 *     <li>Respond to Flutter method calls to start/end sessions, track playback
 *     events, update metadata, and trigger analytics events.</li>
 *     <li>Parse and convert method call arguments into appropriate analytics
 *     data models.</li>
 * </ul>
 */
public final class AnalyticsPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, org.koin.core.KoinComponent
{
	/**
	 * Name of the method channel used for Analytics communication.
	 */
	private static final String ANALYTICS_CHANNEL_NAME = "horizon_analytics";

	/**
	 * The MethodChannel used to receive and handle analytics-related method calls
	 * from Flutter and send responses back.
	 */
	public MethodChannel channel;

	/**
	 * Converter responsible for translating incoming Flutter method call arguments
	 * into the corresponding Conviva model objects such as
	 * {@link ConvivaDeviceInfo}, {@link ConvivaCustomInfo}, {@link ConvivaPlaybackEvent},
	 * and {@link ConvivaSettingsInfo}.
	 */
	public final ResponseParser converter = new ResponseParser();

	/**
	 * Tracker resolved lazily from the Koin scope on first access.
	 */
	public final kotlin.Lazy<Object> trackerLazy;

	/**
	 * Only the scope is captured here. The tracker is resolved on the first getTracker call.
	 */
	public AnalyticsPlugin()
	{
		org.koin.core.scope.Scope scope = getKoin().getRootScope();
		// The qualifier and parameters are null, so the tracker is resolved by type alone.
		trackerLazy = kotlin.LazyKt.lazy(new TrackerLazyInitializer(scope, null, null));
	}

	@Override
	public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding)
	{
		Intrinsics.checkNotNullParameter(flutterPluginBinding, "flutterPluginBinding");
		// This channel name must match the name the Flutter side uses, or no calls arrive.
		channel = new MethodChannel(
			flutterPluginBinding.getBinaryMessenger(), ANALYTICS_CHANNEL_NAME);
		// Registers this plugin as the handler, so every call on the channel reaches onMethodCall.
		channel.setMethodCallHandler(this);
	}

	@Override
	public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding)
	{
		Intrinsics.checkNotNullParameter(binding, "binding");
		// channel is set only in onAttachedToEngine. A detach without an earlier attach reaches
		// the check for the uninitialized channel.
		MethodChannel currentChannel = channel;
		if (currentChannel == null)
		{
			Intrinsics.throwUninitializedPropertyAccessException("channel");
			currentChannel = null;
		}
		// Clearing the handler stops further calls from reaching this plugin.
		currentChannel.setMethodCallHandler(null);
	}

	/**
	 * Handles method calls from the Flutter side.
	 * Dispatches the call to the corresponding handler and responds with an
	 * empty string, or with the Conviva version for {@code getConvivaVersion}.
	 *
	 * @param call   The method call object containing method name and arguments.
	 * @param result The result callback used to send a success response to Flutter.
	 */
	@Override
	public void onMethodCall(MethodCall call, MethodChannel.Result result)
	{
		Intrinsics.checkNotNullParameter(call, "call");
		Intrinsics.checkNotNullParameter(result, "result");

		StringBuilder sb = new StringBuilder();
		sb.append("onMethodCall() called with: call = ").append(call.method).append(", args = ").append(call.arguments);

		// Every call is answered with success, even one with an unknown method name. Only
		// getConvivaVersion changes this empty string.
		String response = "";

		String method = call.method;
		// A null method name is mapped to the default branch. Arrow cases never fall through.
		switch (method != null ? method : "")
		{
			case "startSession" ->
				startSession(call.arguments);
			case "updateDeviceMetadata" ->
				updateDeviceMetadata(call.arguments);
			case "endSession" ->
				endSession();
			case "setMetadata" ->
				applyMetadata(call.arguments);
			case "setStreamUrl" ->
				applyStreamUrl(call.arguments);
			// These cases go straight to the tracker and ignore the call arguments.
			case "appBackground" ->
				getTracker().onAppBackgrounded();
			case "appForeground" ->
				getTracker().onAppForegrounded();
			case "trackPlaybackEnded" ->
				getTracker().endPlayback();
			case "trackPlaybackEvent" ->
				getTracker().reportEvent(toPlaybackEvent(call.arguments));
			case "trackFatalError" ->
				getTracker().reportFailure(toErrorMessage(call.arguments));
			case "trackAppEvent" ->
				getTracker().reportAppEvent(toAppEventName(call.arguments));
			case "trackManifestType" ->
			{
				applyManifestType(call.arguments);
			}
			case "trackBackofficeLocation" ->
				setBackofficeLocation(call.arguments);
			case "userWaitStarted" ->
				getTracker().reportUserWaitStarted();
			case "userWaitEnded" ->
				getTracker().reportUserWaitEnded();
			case "getConvivaVersion" ->
			{
				// A fixed two-line text returned as is; nothing is queried.
				response = "4.0.35  \n4.1.2";
			}
			default ->
			{
			}
		}

		// If a handler throws, this line is skipped and no success is sent.
		result.success(response);
	}

	/**
	 * Extracts a {@link ConvivaPlaybackEvent} from the given Flutter arguments.
	 *
	 * @param arguments The raw argument map from Flutter.
	 * @return The converted {@link ConvivaPlaybackEvent}.
	 */
	public final ConvivaPlaybackEvent toPlaybackEvent(Object arguments)
	{
		return converter.toErrorEvent(arguments);
	}

	/**
	 * Extracts a stream URL string from the given Flutter arguments.
	 *
	 * @param arguments The raw argument from Flutter.
	 * @return The stream URL as a string.
	 */
	public final String toStreamUrl(Object arguments)
	{
		return converter.asStringOrEmptyFallback(arguments);
	}

	/**
	 * Starts a new analytics session using parsed device and settings info.
	 * Nothing happens if either model cannot be converted.
	 *
	 * @param arguments The raw argument map from Flutter containing session configuration data.
	 */
	public final void startSession(Object arguments)
	{
		ConvivaDeviceInfo sessionInfo = toSessionInfo(arguments);
		if (sessionInfo != null)
		{
			// Settings are converted only after the device info converts successfully.
			ConvivaSettingsInfo sessionConfig = toDeviceMetadata(arguments);
			if (sessionConfig != null)
				getTracker().startSession(sessionInfo, sessionConfig);
		}
	}

	/**
	 * Updates the device metadata in the current analytics session.
	 *
	 * @param arguments The raw argument map containing updated device metadata.
	 */
	public final void updateDeviceMetadata(Object arguments)
	{
		ConvivaDeviceInfo sessionInfo = toSessionInfo(arguments);
		if (sessionInfo != null)
			getTracker().updateDeviceInfo(sessionInfo);
	}

	/**
	 * Ends the current analytics session.
	 */
	public final void endSession()
	{
		getTracker().release();
	}

	/**
	 * Applies metadata to the current analytics session.
	 *
	 * @param arguments The raw argument map containing metadata details.
	 */
	public final void applyMetadata(Object arguments)
	{
		ConvivaCustomInfo contentInfo = toSessionConfig(arguments);
		if (contentInfo != null)
			getTracker().updateCustomInfo(contentInfo);
	}

	/**
	 * Converts the provided arguments into a backoffice location string and
	 * sends it to the tracker.
	 *
	 * @param arguments The raw argument set from the Flutter side.
	 */
	public final void setBackofficeLocation(Object arguments)
	{
		getTracker().setCustomTag(toBackofficeLocation(arguments));
	}

	/**
	 * Sets the current stream URL for analytics tracking.
	 *
	 * @param arguments The raw argument containing the stream URL.
	 */
	public final void applyStreamUrl(Object arguments)
	{
		getTracker().setViewerId(toStreamUrl(arguments));
	}

	/**
	 * Applies the manifest type to the analytics session.
	 *
	 * @param arguments The raw argument containing the manifest type string.
	 */
	public final void applyManifestType(Object arguments)
	{
		getTracker().setAssetName(toManifestType(arguments));
	}

	/**
	 * Converts the provided arguments into a manifest type string.
	 *
	 * @param arguments The raw argument from the Flutter side.
	 * @return Manifest type string.
	 */
	public final String toManifestType(Object arguments)
	{
		return converter.asStringOrBlank(arguments);
	}

	/**
	 * Converts the provided arguments into an error message string.
	 *
	 * @param arguments The raw argument from the Flutter side.
	 * @return Error message string.
	 */
	public final String toErrorMessage(Object arguments)
	{
		return converter.asStringValue(arguments);
	}

	/**
	 * Converts the provided arguments into an app event name string.
	 *
	 * @param arguments The raw argument from the Flutter side.
	 * @return App event name string.
	 */
	public final String toAppEventName(Object arguments)
	{
		return converter.asStringOrEmpty(arguments);
	}

	/**
	 * Converts the provided arguments into a backoffice location string.
	 *
	 * @param arguments The raw argument from the Flutter side.
	 * @return Backoffice location string.
	 */
	public final String toBackofficeLocation(Object arguments)
	{
		return converter.asStringOrNull(arguments);
	}

	/**
	 * Converts the given arguments into a {@link ConvivaDeviceInfo} object.
	 *
	 * @param arguments The raw argument map containing device metadata.
	 * @return A {@link ConvivaDeviceInfo} instance, or {@code null}.
	 */
	public final ConvivaDeviceInfo toSessionInfo(Object arguments)
	{
		return converter.toDeviceInfo(arguments);
	}

	/**
	 * Converts the given arguments into a {@link ConvivaSettingsInfo} object.
	 *
	 * @param arguments The raw argument map containing session configuration data.
	 * @return A {@link ConvivaSettingsInfo} instance, or {@code null}.
	 */
	public final ConvivaSettingsInfo toDeviceMetadata(Object arguments)
	{
		return converter.toConvivaConfig(arguments);
	}

	/**
	 * Converts the given arguments into a {@link ConvivaCustomInfo} object.
	 *
	 * @param arguments The raw argument map containing custom metadata.
	 * @return A {@link ConvivaCustomInfo} instance, or {@code null}.
	 */
	public final ConvivaCustomInfo toSessionConfig(Object arguments)
	{
		return converter.toContentInfo(arguments);
	}

	/**
	 * Lazily resolves and returns the analytics tracker instance from Koin DI.
	 * The instance is created the first time it is accessed.
	 *
	 * @return The {@link ConvivaReporter} instance.
	 */
	public final ConvivaReporter getTracker()
	{
		// An unchecked cast of the lazily resolved value. The first call triggers resolution from
		// the Koin scope.
		return (ConvivaReporter)trackerLazy.getValue();
	}

	@Override
	public org.koin.core.Koin getKoin()
	{
		return org.koin.core.KoinComponent.DefaultImpls.getKoin(this);
	}
}
