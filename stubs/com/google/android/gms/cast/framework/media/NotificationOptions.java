/*
 * Stand-in for the Cast framework's NotificationOptions (play-services-cast-framework; not the
 * vendor's code; written for this project): the media notification's target activity, small icon
 * and actions (shown in compact view by index), kept as given. Only the members that the project
 * calls. No notification is shown by this stand-in.
 */
package com.google.android.gms.cast.framework.media;

import java.util.ArrayList;
import java.util.List;

public class NotificationOptions {
    private final String targetActivityClassName;
    private final int smallIconDrawableResId;
    private final List<String> actions;
    private final int[] compatActionIndices;

    NotificationOptions(Builder builder) {
        this.targetActivityClassName = builder.targetActivityClassName;
        this.smallIconDrawableResId = builder.smallIconDrawableResId;
        this.actions = builder.actions;
        this.compatActionIndices = builder.compatActionIndices;
    }

    public static final class Builder {
        private String targetActivityClassName;
        private int smallIconDrawableResId;
        private List<String> actions = new ArrayList<>();
        private int[] compatActionIndices = new int[0];

        public Builder setTargetActivityClassName(String className) {
            this.targetActivityClassName = className;
            return this;
        }

        public Builder setSmallIconDrawableResId(int resId) {
            this.smallIconDrawableResId = resId;
            return this;
        }

        /** compatActionIndices pick, by position, the actions shown in the compact view. */
        public Builder setActions(List<String> actions, int[] compatActionIndices) {
            if (actions == null || compatActionIndices == null) {
                throw new IllegalArgumentException("actions and compatActionIndices cannot be null");
            }
            for (int index : compatActionIndices) {
                if (index < 0 || index >= actions.size()) {
                    throw new IllegalArgumentException("Index " + index + " in compatActionIndices out of range: [0, " + (actions.size() - 1) + "]");
                }
            }
            this.actions = new ArrayList<>(actions);
            this.compatActionIndices = compatActionIndices.clone();
            return this;
        }

        public NotificationOptions build() {
            return new NotificationOptions(this);
        }
    }
}
