// Stand-in for the Flutter embedding class
// io.flutter.embedding.engine.plugins.activity.ActivityAware.
// Not Flutter's code: written for this project, with the members that the project calls.
package io.flutter.embedding.engine.plugins.activity;

/** A FlutterPlugin that is told when an activity is attached to its engine and detached. */
public interface ActivityAware {

  void onAttachedToActivity(ActivityPluginBinding binding);

  void onDetachedFromActivityForConfigChanges();

  void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding);

  void onDetachedFromActivity();
}
