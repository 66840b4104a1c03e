// Stand-in for the Flutter embedding class io.flutter.plugin.platform.PlatformViewRegistry.
// Not Flutter's code: written for this project, with the members that the project calls.
package io.flutter.plugin.platform;

/** Where plugins register the factories of their platform view types. */
public interface PlatformViewRegistry {

  /** Returns false, registering nothing, when viewTypeId already has a factory. */
  boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory);
}
