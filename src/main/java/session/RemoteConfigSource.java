/*
 * Declares a suspending config request that takes string parameters and two suspend callbacks, one
 * receiving a JSONObject and one receiving a String.
 */
package session;

import java.util.Map;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import org.json.JSONObject;

public interface RemoteConfigSource {
    Object requestConfig(Map<String, String> map, Function2<? super JSONObject, ? super Continuation<? super Unit>, ? extends Object> castConfig, Function2<? super String, ? super Continuation<? super Unit>, ? extends Object> castConfig2, Continuation<? super Unit> continuation);
}
