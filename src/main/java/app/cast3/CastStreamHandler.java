/*
 * Adapts Flutter's EventChannel.StreamHandler to Kotlin function objects: onListen hands the new
 * EventSink to the onListen function and onCancel runs the cancel function, while the stream
 * arguments passed by Flutter are ignored.
 */
package app.cast3;

public class CastStreamHandler implements io.flutter.plugin.common.EventChannel.StreamHandler {
    /**
     * The functions are fixed at construction and cannot be replaced later.
     */
    private final kotlin.jvm.functions.Function1<io.flutter.plugin.common.EventChannel.EventSink, kotlin.Unit> onListenAction;
    private final kotlin.jvm.functions.Function0<kotlin.Unit> onCancelAction;
    private final kotlin.jvm.functions.Function0<io.flutter.plugin.common.EventChannel.EventSink> accessAction;
    public CastStreamHandler(kotlin.jvm.functions.Function1<? super io.flutter.plugin.common.EventChannel.EventSink, kotlin.Unit> onListen, kotlin.jvm.functions.Function0<kotlin.Unit> onCancel, kotlin.jvm.functions.Function0<? extends io.flutter.plugin.common.EventChannel.EventSink> access) {
        // The unchecked cast holds because onListen only ever receives EventChannel.EventSink values here.
        onListenAction = (kotlin.jvm.functions.Function1<io.flutter.plugin.common.EventChannel.EventSink, kotlin.Unit>) onListen;
        onCancelAction = onCancel;
        accessAction = (kotlin.jvm.functions.Function0<io.flutter.plugin.common.EventChannel.EventSink>) access;
    }
    @Override
    public void onListen(Object o, io.flutter.plugin.common.EventChannel.EventSink eventSinkApi) {
        // Each new subscription calls the function again, passing the sink for that subscription.
        onListenAction.invoke(eventSinkApi);
    }
    @Override
    public void onCancel(Object o) {
        onCancelAction.invoke();
    }
}
