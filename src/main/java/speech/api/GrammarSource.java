/*
 * Marks a DataBundle as grammar data, the type ResultCallback.onGrammar receives.
 */
package speech.api;

import util.store.DataBundle;

public interface GrammarSource extends DataBundle {
}
