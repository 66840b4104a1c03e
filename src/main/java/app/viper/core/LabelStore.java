/*
 * Holds one process-wide label in a static field; the INSTANCE accessors read and replace that
 * shared value.
 */
package app.viper.core;

import kotlin.jvm.internal.Intrinsics;

public final class LabelStore {

	public static String label = "";

	public static final LabelStore INSTANCE = new LabelStore();

	public final String getLabel() {
		return label;
	}

	public final void setLabel(String label) {
		Intrinsics.checkNotNullParameter(label, "<set-?>");
		LabelStore.label = label;
	}
}
