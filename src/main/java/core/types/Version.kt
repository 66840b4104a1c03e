package core.types

/**
 * Version made of major, minor and patch components, compared through their packed code.
 */
class Version(val major: Int, val minor: Int, val patch: Int) : Comparable<Version> {
    companion object {
        /** Version supplied by [DefaultVersion]. */
        @JvmField
        val DEFAULT = DefaultVersion.get()
    }

    /**
     * Each component gets 8 bits, so 1.2.3 packs to 0x010203 = 66051; any value above 255 throws.
     */
    fun encode(major: Int, minor: Int, patch: Int): Int {
        require(major in 0..255 && minor in 0..255 && patch in 0..255) { "Version components are out of range: $major.$minor.$patch" }
        return (major shl 16) + (minor shl 8) + patch
    }

    private val code = encode(major, minor, patch)

    /**
     * Codes stay below 2^24, so this subtraction cannot overflow.
     */
    override fun compareTo(other: Version) = code - other.code

    override fun equals(other: Any?) = (other as? Version)?.code == code

    override fun hashCode() = code

    override fun toString() = "${major}.${minor}.${patch}"
}
