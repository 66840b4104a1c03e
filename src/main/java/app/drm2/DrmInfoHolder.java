/*
 * Tracks the Widevine security level in two forms: the device's initial level, read once from a
 * temporary FrameworkMediaDrm, and a current level that starts equal to it and can be overwritten.
 * DrmFallbackHandler lowers the current level to "L3" after repeated DRM errors.
 * resetDrmLevelToInitialValues and restoreOrDowngradeLevel move it back to the initial level or
 * down to "L3".
 */
package app.drm2;

import androidx.media3.exoplayer.drm.FrameworkMediaDrm;

import androidx.media3.common.C;

import kotlin.jvm.internal.Intrinsics;
/**
 * Holds DRM-related security level information.
 */
public final class DrmInfoHolder implements org.koin.core.KoinComponent
{
    /**
     * Read on first access and then kept; any failure while reading yields an empty string, never
     * null.
     */
    public final kotlin.Lazy initialWideVineSecurityLevel;

    /**
     * Stays null until it is first read or set; the getter then seeds it from the initial level.
     */
    public String currentWideVineSecurityLevel;

    /**
     * Sets up lazy reading of the device's initial Widevine security level.
     */
    public DrmInfoHolder()
    {
        initialWideVineSecurityLevel = kotlin.LazyKt.lazy(
            new kotlin.jvm.functions.Function0<String>()
            {
                @Override
                public final String invoke()
                {
                    Object result;
                    try
                    {
                        FrameworkMediaDrm drmSession = FrameworkMediaDrm.newInstance(C.WIDEVINE_UUID);

                        Intrinsics.checkNotNullExpressionValue(drmSession, "newInstance(...)");

                        // useDrmSession releases the session in every case and returns null if the
                        // read throws an Exception; null then becomes an empty string.
                        String securityLevel = (String)DrmSessionUtils.useDrmSession(drmSession,
                                SecurityLevelReader.INSTANCE);
                        result = securityLevel != null ? securityLevel : "";
                    }
                    catch (Throwable t)
                    {
                        result = t;
                    }

                    // Anything thrown while creating the session is swallowed here, so the level
                    // is then the empty string.
                    Object output = result instanceof Throwable ? "" : result;
                    Intrinsics.checkNotNullExpressionValue(output, "getOrDefault(...)");
                    return (String)output;
                }
            });
    }

    public final String getCurrentWideVineSecurityLevel()
    {
        if (currentWideVineSecurityLevel == null)
            currentWideVineSecurityLevel = getInitialWideVineSecurityLevel();
        String level = currentWideVineSecurityLevel;
        if (level == null)
        {
            Intrinsics.throwUninitializedPropertyAccessException("_currentWideVineDeviceSecurityLevel");
        }
        return level;
    }

    public final String getInitialWideVineSecurityLevel()
    {
        return (String)initialWideVineSecurityLevel.getValue();
    }

    public final void resetDrmLevelToInitialValues()
    {
        StringBuilder message = new StringBuilder();
        message.append("DrmInfoHolder.resetDrmLevelToInitialValues() called currentWideVineDeviceSecurityLevel: ")
                .append(getCurrentWideVineSecurityLevel()).append(" initialWideVineDeviceSecurityLevel: ")
                .append(getInitialWideVineSecurityLevel());

        setCurrentWideVineSecurityLevel(getInitialWideVineSecurityLevel());
    }

    /**
     * Updates the current stored security level.
     *
     * @param value The new security level to store.
     */
    public final void setCurrentWideVineSecurityLevel(String value)
    {
        Intrinsics.checkNotNullParameter(value, "value");
        this.currentWideVineSecurityLevel = value;

    }

    public final void restoreOrDowngradeLevel()
    {
        // Example: initial "L1" with current "L3" restores "L1"; initial "L1" with current "L1"
        // drops to "L3"; any other initial level also ends as "L3".
        setCurrentWideVineSecurityLevel(
            this.isL1Downgraded() ? this.getInitialWideVineSecurityLevel() : "L3");
    }

    public final boolean isL1Downgraded()
    {
        // True only when the initial level is "L1" and the current level differs from it, for
        // example initial "L1" with current "L3".
        return Intrinsics.areEqual(this.getInitialWideVineSecurityLevel(), "L1") && 
                Intrinsics.areEqual(this.getCurrentWideVineSecurityLevel(), 
                this.getInitialWideVineSecurityLevel()) ^ 
                true;
    }

    @Override
    public org.koin.core.Koin getKoin()
    {
        return org.koin.core.context.GlobalContext.get().getKoin();
    }
}
