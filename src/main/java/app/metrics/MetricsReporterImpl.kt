package app.metrics

import app.playerconfig.PlayerConfiguration

/**
 * Keeps the last started stream. Before any start, the URL is empty and the configuration is the
 * default one.
 */
class MetricsReporterImpl : MetricsReporter {
    @Volatile
    private var url: String = ""

    @Volatile
    private var configuration: PlayerConfiguration = PlayerConfiguration()

    override fun start(url: String, configuration: PlayerConfiguration) {
        this.url = url
        this.configuration = configuration
    }

    override fun lastUrl(): String = url

    override fun lastConfiguration(): PlayerConfiguration = configuration
}
