// Stand-in for the Flutter embedding class
// io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding.
// Not Flutter's code: written for this project, with the members that the project calls.
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;

/** What an ActivityAware plugin gets from the attached activity. */
public interface ActivityPluginBinding {

  Activity getActivity();
}
