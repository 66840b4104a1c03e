package app.notifications

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import app.viper.core.LaunchConfig
import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * This class handles the setup of the proper notification channels on Oreo and higher platforms.
 */
class NotificationChannelManager(private val context: Context) : KoinComponent {

    /**
     * Since O, notifications need a defined channel, so the channel with the given id is
     * created here if it does not exist yet.
     */
    fun createChannel(channelId: String) {
        // Below Android O there are no channels, so this call does nothing there.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            val notificationManager: NotificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // An existing channel is left untouched, so its settings stay as first created.
            // Changing importance here won't affect installs that already have it.
            if (notificationManager.getNotificationChannel(channelId) == null) {
                val name = context.getString(stringResources.titleRes)
                val importance = NotificationManager.IMPORTANCE_MIN
                val mChannel = NotificationChannel(channelId, name, importance)
                mChannel.enableLights(false)
                mChannel.enableVibration(false)
                // The channel is built with MIN importance, but this overrides it, so it is
                // created as LOW.
                mChannel.importance = NotificationManager.IMPORTANCE_LOW
                notificationManager.createNotificationChannel(mChannel)
            }
        }
    }

    /**
     * Injected lazily and only read when a channel has to be created.
     */
    val stringResources: LaunchConfig by inject()
}
