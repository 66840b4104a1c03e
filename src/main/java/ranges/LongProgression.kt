package ranges

/**
 * A progression of values of type `Long`.
 *
 * @property first first element in the progression
 * @property last last element in the progression
 * @property step step of the progression
 */
public open class LongProgression
internal constructor(
    start: Long,
    endInclusive: Long,
    step: Long
) : Iterable<Long> {

    // Runs before first, last and step are initialised, so an invalid step is rejected before
    // getProgressionLastElement is called.
    init {
        if (step == 0.toLong()) throw kotlin.IllegalArgumentException("Step must be non-zero.")
        // Negating Long.MIN_VALUE overflows back to itself, so this step is refused.
        if (step == Long.MIN_VALUE) throw kotlin.IllegalArgumentException("Step must be greater than Long.MIN_VALUE to avoid overflow on negation.")
    }

    /**
     * The first element in the progression.
     */
    public val first: Long = start

    /**
     * The last element in the progression.
     */
    public val last: Long = getProgressionLastElement(start, endInclusive, step)

    /**
     * The step of the progression.
     */
    public val step: Long = step

    // Yields first, then each step onward, ending at last.
    public override fun iterator(): LongIterator = LongProgressionIterator(first, last, step)

    public companion object

    /**
     * The last element that the progression reaches from [start] by [step] without passing [end].
     */
    private fun getProgressionLastElement(start: Long, end: Long, step: Long): Long = when {
        step > 0 -> if (start >= end) end else end - differenceModulo(end, start, step)
        else -> if (start <= end) end else end + differenceModulo(start, end, -step)
    }

    private fun differenceModulo(a: Long, b: Long, c: Long): Long = mod(mod(a, c) - mod(b, c), c)

    private fun mod(a: Long, b: Long): Long {
        val mod = a % b
        return if (mod >= 0) mod else mod + b
    }

    /** Walks the progression from [first] to [last] by [step]. */
    private class LongProgressionIterator(first: Long, last: Long, val step: Long) : LongIterator() {
        private val finalElement: Long = last
        private var hasNext: Boolean = if (step > 0) first <= last else first >= last
        private var next: Long = if (hasNext) first else finalElement

        override fun hasNext(): Boolean = hasNext

        override fun nextLong(): Long {
            val value = next
            if (value == finalElement) {
                if (!hasNext) throw kotlin.NoSuchElementException()
                hasNext = false
            } else {
                next += step
            }
            return value
        }
    }
}
