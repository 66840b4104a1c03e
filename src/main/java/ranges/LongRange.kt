package ranges

/**
 * Represents a range of values (e.g. Double, Int, etc),
 * for which you can determine whether a value is contained within the range.
 */
public class LongRange(start: Long, endInclusive: Long) : LongProgression(start, endInclusive, 1) {

    /**
     * Checks whether the specified [value] belongs to the range.
     */
    public operator fun contains(value: Long): Boolean = first <= value && value <= last

    fun isEmpty(): Boolean = first > last

    /**
     * Any two empty ranges are equal whatever their bounds, matching the shared hash -1.
     */
    override fun equals(other: Any?): Boolean =
        other is LongRange && (isEmpty() && other.isEmpty() ||
                first == other.first && last == other.last)

    override fun hashCode(): Int =
        if (isEmpty()) -1 else (31 * (first xor (first ushr 32)) + (last xor (last ushr 32))).toInt()

    override fun toString(): String = "$first..$last"

    public companion object {
        /** An empty range of values of type Long. */
        public val EMPTY: LongRange = LongRange(1, 0)
    }
}
