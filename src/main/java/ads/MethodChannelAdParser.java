/*
 * Implements the ad parser by forwarding each request over a Flutter method channel, so the
 * parsing itself happens on the other end of the channel.
 */
package ads;

import kotlin.coroutines.Continuation;

import java.util.Map;

import app.player.debug.ChannelInvoker;

import io.flutter.plugin.common.MethodChannel;

import kotlin.jvm.internal.Intrinsics;

public final class MethodChannelAdParser implements AdParser {
    /**
     * Set once in the constructor, which rejects null, so every call has a channel to use.
     */
    public final MethodChannel methodChannel;

    public MethodChannelAdParser(MethodChannel methodChannel) {
        Intrinsics.checkNotNullParameter(methodChannel, "methodChannel");
        this.methodChannel = methodChannel;
    }

    @Override
    public Object parsePlacement(String adData, Continuation<? super Map<String, ? extends Object>> continuation) {
        // The method name must match a handler registered on the channel's other end, and the
        // string goes across unchanged.
        return ChannelInvoker.invokeMethod(this.methodChannel, "parsePlacement", adData, continuation);
    }

    @Override
    public Object parseOpportunity(String opportunityId, Continuation<? super Map<String, ? extends Object>> continuation) {
        // Same pattern as parsePlacement, differing only in the method name sent.
        return ChannelInvoker.invokeMethod(this.methodChannel, "parseOpportunity", opportunityId, continuation);
    }
}
