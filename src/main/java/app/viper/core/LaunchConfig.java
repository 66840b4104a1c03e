/*
 * Describes a launch entry: enabled state, intent, text, tag, priority and resources.
 */
package app.viper.core;

import android.content.Intent;

public interface LaunchConfig {
    boolean isEnabled();
    Intent createIntent();
    String getText();
    String getTag();
    int getPriority();
    int getIconRes();
    int getTitleRes();
}
