package drm.license

import android.content.Context
import app.drm2.DrmInfoHolder
import app.playerconfig.PlayerConfiguration
import app.viper.core.DispatcherProvider
import app.viper.core.LabelStore
import androidx.media3.exoplayer.drm.MediaDrmCallback
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Builds the persistent-licence provider for one configuration: the licence requests go through
 * [callback] (the Flutter side), licences are kept in [storage], and [factory] picks the loader
 * (licence id from the manifest, or from the DRM content id). The Widevine level comes from the
 * app's DrmInfoHolder and the user agent from LabelStore. The loaders do their own disk work on
 * the IO dispatcher, so [dispatchers] is not needed by the current ones.
 */
class LicenseProviderBuilder : KoinComponent {
    private val drmInfoHolder: DrmInfoHolder by inject()

    fun build(
        context: Context,
        configuration: PlayerConfiguration,
        callback: MediaDrmCallback,
        storage: PersistentLicenseStorage,
        factory: LicenseProviderFactory,
        dispatchers: DispatcherProvider,
    ): LicenseProvider {
        return factory.createLicenseProvider(
            context,
            configuration,
            callback,
            drmInfoHolder,
            storage,
            LabelStore.label,
        )
    }
}
