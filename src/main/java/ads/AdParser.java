/*
 * Contract for turning ad placement data or an opportunity id into a string-keyed map, delivered
 * through a Kotlin continuation.
 */
package ads;

import kotlin.coroutines.Continuation;

import java.util.Map;

public interface AdParser {

    public abstract Object parsePlacement(String adData, Continuation<? super Map<String, ? extends Object>> continuation);
    
    public abstract Object parseOpportunity(String opportunityId, Continuation<? super Map<String, ? extends Object>> continuation);
}
