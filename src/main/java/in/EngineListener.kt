package `in`

/**
 * Start-up hook of the widget config handler: records once whether the home-screen widget is
 * placed and cancels the periodic widget updates when it is not.
 */
interface EngineListener {
    fun checkWidgetAddedAndInitPrefs()
}
