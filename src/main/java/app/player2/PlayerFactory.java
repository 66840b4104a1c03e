/*
 * Builds the player's track selector from a PlayerConfiguration. It picks the adaptive selection
 * factory and creates an Ac3PreferringTrackSelector with the Dolby audio preference. It then
 * layers audio language, audio role, frame-rate and video-size settings on top of the selector's
 * current parameters.
 */
package app.player2;

import android.content.Context;

import androidx.media3.exoplayer.trackselection.AdaptiveTrackSelection;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.exoplayer.trackselection.ExoTrackSelection;

import app.player3.Ac3PreferringTrackSelector;
import app.playerconfig.PlayerConfiguration;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class PlayerFactory {
    public final DefaultTrackSelector createPlayer(PlayerConfiguration playerConfiguration, Context context) {
        ExoTrackSelection.Factory factory;
        Intrinsics.checkNotNullParameter(playerConfiguration, "configuration");
        Intrinsics.checkNotNullParameter(context, "context");
        // Any non-null static limits switch to the factory that reorders video tracks and uses
        // fixed adaptation thresholds; otherwise the library's default adaptive factory is used.
        if (playerConfiguration.getStaticLimits() != null) {
            factory = new AdaptiveVideoTrackSelection.VideoTrackSelectionFactory();
        } else {
            factory = new AdaptiveTrackSelection.Factory();
        }
        DefaultTrackSelector ac3PreferringTrackSelector = new Ac3PreferringTrackSelector(context, factory, playerConfiguration.isDolbyAudioPreferred());
        // Starting from the selector's own parameters keeps whatever it already set and overrides
        // only the fields changed below.
        DefaultTrackSelector.Parameters.Builder buildUponParameters = ac3PreferringTrackSelector.buildUponParameters();
        Intrinsics.checkNotNullExpressionValue(buildUponParameters, "buildUponParameters(...)");
        ac3PreferringTrackSelector.setParameters(buildTrackSelectorParameters(playerConfiguration, buildUponParameters));
        return ac3PreferringTrackSelector;
    }

    public final DefaultTrackSelector.Parameters buildTrackSelectorParameters(PlayerConfiguration playerConfiguration, DefaultTrackSelector.Parameters.Builder builder) {
        Intrinsics.checkNotNullParameter(playerConfiguration, "configuration");
        Intrinsics.checkNotNullParameter(builder, "builder");
        StringBuilder sb = new StringBuilder();
        sb.append("set player configuration to trackSelector - maxSoftFrameRate: ").append(playerConfiguration.getMaxSoftFrameRate()).append(" w: ").append(playerConfiguration.getDisplayWidth()).append(" h: ").append(playerConfiguration.getDisplayHeight()).append(" prAudioLang: ").append(playerConfiguration.getPreferredAudioLang()).append(" prAudioRole: ").append(playerConfiguration.getPreferredAudioRole()).append(' ');

        String preferredAudioLang = playerConfiguration.getPreferredAudioLang();
        // A null language leaves the builder's existing preference untouched.
        if (preferredAudioLang != null) {
            builder.setPreferredAudioLanguage(preferredAudioLang);
        }
        String preferredAudioRole = playerConfiguration.getPreferredAudioRole();
        if (preferredAudioRole != null) {
            String ROLE_FLAG_ALTERNATE = "alternate";
            int ROLE_FLAG_ALTERNATE_FLAG = 2;
            // Only "alternate", compared ignoring case, is mapped, and 2 is the value of
            // C.ROLE_FLAG_ALTERNATE. So "Alternate" sets the flag, while any other role string
            // changes nothing.
            if (StringsKt.equals(ROLE_FLAG_ALTERNATE, preferredAudioRole, true)) {
                builder.setPreferredAudioRoleFlags(ROLE_FLAG_ALTERNATE_FLAG);
            }
        }
        // The frame-rate and size limits are always taken from the configuration, with no null or
        // range check here.
        DefaultTrackSelector.Parameters build = builder.setMaxVideoFrameRate(playerConfiguration.getMaxSoftFrameRate()).setMaxVideoSize(playerConfiguration.getDisplayWidth(), playerConfiguration.getDisplayHeight()).build();
        Intrinsics.checkNotNullExpressionValue(build, "build(...)");
        return build;
    }
}
