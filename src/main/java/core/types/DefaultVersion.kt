package core.types

/**
 * Supplies [Version.DEFAULT]: the version of the Kotlin standard library the app runs with.
 */
internal object DefaultVersion {
    fun get(): Version = KotlinVersion.CURRENT.let { Version(it.major, it.minor, it.patch) }
}
