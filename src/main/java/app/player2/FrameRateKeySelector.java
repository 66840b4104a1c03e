/*
 * Primary sort key for video track pairs: returns the Format's frame rate as a Float, which is -1
 * when the format leaves it as Format.NO_VALUE.
 */
package app.player2;

import androidx.media3.common.Format;

import kotlin.Pair;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class FrameRateKeySelector extends Lambda implements Function1 {
    public static final FrameRateKeySelector INSTANCE = new FrameRateKeySelector();

    public FrameRateKeySelector() {
        super(1);
    }

    @Override
    public Object invoke(Object obj) {
        // Erased entry point used by compareBy; the cast fails for anything but a Pair.
        return invoke((Pair) obj);
    }

    public final Comparable<?> invoke(Pair<Integer, Format> pair) {
        Intrinsics.checkNotNullParameter(pair, "it");
        return Float.valueOf(pair.getSecond().frameRate);
    }
}
