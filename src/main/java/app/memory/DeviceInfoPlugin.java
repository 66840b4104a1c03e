/*
 * Answers method-channel calls with facts about the Android device: model, OS release, OS kind,
 * the secure Android ID, CPU core count, total RAM in MB and the default user agent.
 * onAttachedToEngine opens the channel, registers this object as its handler and stores the
 * application context. onMethodCall then reads that context for the calls that need it, so any
 * such call made before attachment throws. onDetachedFromEngine only unregisters the handler, and
 * both fields keep their values.
 */
package app.memory;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import device.DeviceUtils;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import kotlin.jvm.internal.Intrinsics;

public final class DeviceInfoPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
  public Context context;
  public MethodChannel channel;

  @SuppressLint("HardwareIds")
  public final String getAndroidId() {
    Context appContext = context;
    // A null context means onAttachedToEngine has not run yet. The Intrinsics call throws, so the
    // null assignment after it is never used.
    if (appContext == null) {
      Intrinsics.throwUninitializedPropertyAccessException("context");
      appContext = null;
    }
    String androidId =
        Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    // Throws if the settings lookup returns null, so callers never receive a null ID.
    Intrinsics.checkNotNullExpressionValue(androidId, "getString(...)");
    return androidId;
  }

  @Override
  public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
    Intrinsics.checkNotNullParameter(flutterPluginBinding, "flutterPluginBinding");
    MethodChannel methodChannel =
        new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "horizon_device_info");
    channel = methodChannel;
    methodChannel.setMethodCallHandler(this);
    Context applicationContext = flutterPluginBinding.getApplicationContext();
    Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
    context = applicationContext;
  }

  @Override
  public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
    Intrinsics.checkNotNullParameter(binding, "binding");
    MethodChannel methodChannel = channel;
    if (methodChannel == null) {
      Intrinsics.throwUninitializedPropertyAccessException("channel");
      methodChannel = null;
    }
    // Clearing the handler stops further calls from reaching this object. This throws if
    // onAttachedToEngine never ran, because channel is still null.
    methodChannel.setMethodCallHandler(null);
  }

  @Override
  public void onMethodCall(MethodCall call, MethodChannel.Result result) {
    Intrinsics.checkNotNullParameter(call, "call");
    Intrinsics.checkNotNullParameter(result, "result");

    String method = call.method;

    // A null method name gets the same answer as an unknown method, and it is handled before the
    // switch, which would throw on a null String.
    if (method == null) {
      result.notImplemented();
      return;
    }

    Object value;

    switch (method) {
      case "getModel":
        {
          value = Build.MODEL;
          break;
        }
      case "getOsVersion":
        {
          value = Build.VERSION.RELEASE;
          break;
        }
      case "getOsName":
        {
          // Each branch that needs context repeats this check, which throws when the plugin has
          // not been attached.
          if (context == null) {
            Intrinsics.throwUninitializedPropertyAccessException("context");
          }
          boolean isTv = false;
          // The two TV checks run in order. A device the first check accepts is never tested by
          // the second, and only a device that fails both is reported as plain Android.
          if (DeviceUtils.isFireTv(context)) value = "FireTV";
          else {
            if (context == null) {
              Intrinsics.throwUninitializedPropertyAccessException("context");
            }
            isTv = DeviceUtils.isAndroidTv(context);

            if (isTv) value = "AndroidTV";
            else value = "Android";
          }

          break;
        }
      case "getDeviceId":
        {
          value = getAndroidId();
          break;
        }
      case "getCpuCoreCount":
        {
          // The processor count the runtime sees at call time, sent as an Integer.
          value = Runtime.getRuntime().availableProcessors();

          break;
        }
      case "getRamSizeInMb":
        {
          if (context == null) {
            Intrinsics.throwUninitializedPropertyAccessException("context");
          }
          // A new DeviceMemory is built on every call, and the reply is whatever totalMemoryMb
          // returns.
          value = (new DeviceMemory(context)).totalMemoryMb();
          break;
        }

      case "getUserAgent":
        {
          if (context == null) {
            Intrinsics.throwUninitializedPropertyAccessException("context");
          }
          value = (new UserAgentProvider()).getUserAgent(context);
          break;
        }
      default:
        {
          result.notImplemented();
          return;
        }
    }

    // Only the listed methods reach this line, because unknown ones return early after
    // notImplemented, so a call never gets both replies.
    result.success(value);
  }
}
