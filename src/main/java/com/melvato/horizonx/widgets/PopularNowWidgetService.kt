/*
 * Provides the list factory for the widget's collection view and sends the provider's UPDATE and
 * RESTORE broadcasts. onGetViewFactory builds a PopularNowWidgetFactory for the widget id that
 * PopularNowWidgetProvider.populateViews puts in the adapter intent. Both broadcasts address the
 * provider class directly and carry the providers.KEY extra, so its onReceive sends them to its
 * own handlers rather than to the default handling.
 */
package com.melvato.horizonx.widgets

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.widget.RemoteViewsService

class PopularNowWidgetService : RemoteViewsService() {
    override fun onGetViewFactory(intent: Intent): RemoteViewsFactory {
        // A missing id falls back to 0.
        return PopularNowWidgetFactory(applicationContext, intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0))
    }


    companion object Broadcaster {
        fun sendUpdate(
            context: Context,
            widgetId: Int,
            imagesUris: Array<String?>,
            schedulesIds: Array<String?>,
            channelsIds: Array<String?>,
            titles: Array<String?>
        ) {
            val intent = Intent(context, PopularNowWidgetProvider::class.java)
                .apply {
                    putExtra(
                        "com.melvato.horizonx.widgets.providers.KEY",
                        "com.melvato.horizonx.widgets.providers.UPDATE"
                    )
                    // updateWidget copies these four arrays into the widget options under the same
                    // keys.
                    putExtra("com.melvato.horizonx.widgets.IMAGES_URIS_ARRAY", imagesUris)
                    putExtra("com.melvato.horizonx.widgets.SCHEDULES_IDS_ARRAY", schedulesIds)
                    putExtra("com.melvato.horizonx.widgets.CHANNELS_IDS_ARRAY", channelsIds)
                    putExtra("com.melvato.horizonx.widgets.TITLES_ARRAY", titles)
                    putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
                    // Limits delivery to this app's package.
                    `package` = context.packageName
                }
            context.sendBroadcast(intent)
        }

        /**
         * Carries only the id; the provider rebuilds from stored options and ignores RESTORE when
         * those options are empty.
         */
        fun sendRestore(context: Context, widgetId: Int) {
            val intent = Intent(context, PopularNowWidgetProvider::class.java)
                .apply {
                    putExtra(
                        "com.melvato.horizonx.widgets.providers.KEY",
                        "com.melvato.horizonx.widgets.providers.RESTORE"
                    )
                    putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
                    `package` = context.packageName
                }
            context.sendBroadcast(intent)
        }
    }

}
