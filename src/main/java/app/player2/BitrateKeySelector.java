/*
 * Sort key for video track pairs: returns the Format's bitrate, which is the secondary key after
 * frame rate.
 */
package app.player2;

import androidx.media3.common.Format;

import kotlin.Pair;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class BitrateKeySelector extends Lambda implements Function1 {
    public static final BitrateKeySelector INSTANCE = new BitrateKeySelector();

    public BitrateKeySelector() {
        super(1);
    }

    @Override
    public Object invoke(Object obj) {
        // Erased entry point that compareBy calls; it casts to Pair and delegates to the typed
        // overload.
        return invoke((Pair) obj);
    }

    public final Comparable<?> invoke(Pair<Integer, Format> pair) {
        Intrinsics.checkNotNullParameter(pair, "it");
        return Integer.valueOf(pair.getSecond().bitrate);
    }
}
